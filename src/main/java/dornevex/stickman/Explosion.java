/*
 * Spawns 50 particles at random points inside a rectangle, then steps and draws all of them
 * together each frame.
 */
package dornevex.stickman;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;
import java.util.Random;

public class Explosion 
{
	static Random rand = new Random();
	ArrayList<Particle> parts = new ArrayList<Particle>();
	
	public Explosion( Rectangle rect, float speed, float yVel )
	{
		
		for( int i = 0; i < 50; i++ )
		{
			// dir lies in [0, π), so sin(dir) is never negative: horizontal speed leans forward
			// (rand - 0.1 spans -0.1 to 0.9 of speed), while cos spreads vertical speed ±100
			// around yVel.
			double dir = rand.nextDouble()*Math.PI;
		
			float dX = (float)Math.sin( dir )*(rand.nextFloat()-0.1f)*speed;
			float dY = (float)Math.cos( dir )*100.0f*rand.nextFloat()+yVel;
			
			float pX = rect.x + rand.nextFloat()*rect.width;
			float pY = rect.y + rand.nextFloat()*rect.height;
			parts.add( new Particle(pX,pY,dX,dY) );
		}
	}
	public void update( float dt )
	{
		for( int i = 0; i < parts.size(); i++ )
		{
			parts.get(i).update(dt);
		}
	}
	public void render( SpriteBatch batch )
	{
		for( int i = 0; i < parts.size(); i++ )
		{
			parts.get(i).render(batch);
		}
	}
}
