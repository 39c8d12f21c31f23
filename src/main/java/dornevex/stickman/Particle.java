/*
 * A point that moves under gravity and draws with one shared texture, which initAssets must fetch
 * from the loaded asset manager before any render.
 */
package dornevex.stickman;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Particle 
{
	float pX, pY;
	float vX, vY;
	
	static Texture tex;
	
	public static void initAssets(AssetManager manager )
	{
		tex = manager.get("blood.png", Texture.class );
	}
	
	public Particle()
	{
		
	}
	public Particle( float pX, float pY, float vX, float vY )
	{
		this.pX = pX;
		this.pY = pY;
		this.vX = vX;
		this.vY = vY;
	}
	/**
	 * Moves by the current velocity first, then damps horizontal speed by 1% per call and applies
	 * 300 units/s² of gravity.
	 */
	public void update( float dt )
	{
		pX += vX*dt;
		pY += vY*dt;
		vX *= 0.99f;
		vY -= 300.0*dt;
	}
	public void render( SpriteBatch batch )
	{
		batch.draw( tex, pX, pY );
	}
}
