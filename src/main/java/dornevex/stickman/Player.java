/*
 * Holds the runner's collision box and vertical motion, counts jumps since the last landing, and
 * poses a Spine skeleton from that state. jump, crouch, unCrounch and onGround change the state;
 * update integrates gravity, and render advances the animation clock, blends animations and draws
 * at playerPos.y.
 */
package dornevex.stickman;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class Player 
{

	private float animationTimer;

	public int totalJumps;
	public Rectangle playerPos;
	public float yVel;
	private boolean jumping = false;
	public int jumps = 0;
	
	public Explosion explosion;
	
	/**
	 * Overwritten by each constructor call, so it refers to the most recently built Player.
	 */
	public static Player player;
	
	public Player()
	{
		Reset();
		player = this;
		renderer = new SkeletonRenderer();
		renderer.setPremultipliedAlpha(false);
		atlas = new TextureAtlas(Gdx.files.internal("anim/anim.atlas"));
		SkeletonJson json = new SkeletonJson(atlas); // This loads skeleton JSON data, which is stateless.
		json.setScale(0.2f);
		skeletonData = json.readSkeletonData(Gdx.files.internal("anim/anim.json"));
		walkAnimation = skeletonData.findAnimation("run");
		slideAnimation = skeletonData.findAnimation("slide");
		jumpAnimation = skeletonData.findAnimation("jump");
		doubleJumpAnimation = skeletonData.findAnimation("jump2");
		diveAnimation = skeletonData.findAnimation("dive");
		skeleton = new Skeleton(skeletonData);
		skeleton.updateWorldTransform();
		skeleton.setX(0);
		skeleton.setY(0);
	}

	public void Reset()
	{
		// A new box each reset: 24 wide and 48 tall, where 48 is the standing height that render
		// compares against to detect a slide.
		playerPos = new Rectangle(0,0,24,48);
		yVel = 0.0f;
		explosion = null;
		animationTimer = 0.0f;
		jumps = 0;
		jumping = false;
		totalJumps = 0;
	}
	
	public void explode( Rectangle rect )
	{
	}
	SkeletonRenderer renderer;
	TextureAtlas atlas;
	Animation walkAnimation;
	Animation slideAnimation;
	
	Animation jumpAnimation;
	Animation doubleJumpAnimation;
	Animation diveAnimation;

	Skeleton skeleton;
	SkeletonData skeletonData;

	Array<Event> events = new Array<Event>();
	
	/**
	 * The first call sets upward speed 200, the second 250, the third -300 (a dive not counted in
	 * totalJumps); later calls only raise jumps.
	 */
	public void jump()
	{
		jumping = true;
		jumps++;
		if( jumps == 1 )
		{
			yVel = 200;
			totalJumps++;
		}
		if( jumps == 2 )
		{
			yVel = 250;
			totalJumps++;
		}
		if( jumps == 3 )
		{
			yVel = -300;
		}
	}
	
	public void crouch()
	{
		playerPos.height = 24;
	}
	
	public void unCrounch()
	{
		playerPos.height = 48;
		// Resetting crouchTimer lets the next slide blend in from walking again.
		crouchTimer = 0;
	}
	
	public void onGround()
	{
		// The landing sound plays only if a jump was in progress.
		if( jumping )
		{
			MyGdxGame.landSound.play(0.1f*MyGdxGame.volume);
		}
		yVel = 0.0f;
		jumping = false;
		jumpTimer = 0.0f;
		jumps = 0;
	}
	float jumpTimer = 0.0f;
	float crouchTimer = 0.0f;
	public void update( float dt )
	{
		// Once an explosion exists it replaces the body: only its particles move and gravity stops
		// acting on playerPos.
		if( explosion != null )
		{
			explosion.update(dt);
		}
		else
		{
			playerPos.y += yVel*dt;
			yVel -= 300.0*dt;
		}
	}
	
	public void render( SpriteBatch batch, World world, float dt, boolean first )
	{
		if( explosion != null )
		{
			explosion.render(batch);
		}
		else
		{
			if( first )
			{
				animationTimer += 1.2*dt;
			}
			else
			{
				// Animation rate follows world speed: 0.5x at speed 0 and 1.5x at 200 or more, so
				// speed 100 gives 1.0x.
				animationTimer += (0.5f+Math.min(world.speed,200.0f)/200.0f)*dt;
			}
			
			if( jumping )
			{
				if( jumps == 1 )
				{
					jumpTimer += dt;
					jumpAnimation.apply(this.skeleton, animationTimer, animationTimer, true, this.events, 1, false, false);
					// For the first 0.2 s of a single jump, the slide pose is mixed in with weight
					// 1 - 5t, fading from 1 to 0.
					if( jumpTimer < 0.2f )
					{
						slideAnimation.apply(this.skeleton, animationTimer, animationTimer, true, this.events, 1.0f - jumpTimer*5, false, false);
					}
				}
				else if( jumps == 2)
				{
					doubleJumpAnimation.apply(this.skeleton, animationTimer, animationTimer, true, this.events, 1, false, false);
				}
				else
				{
					diveAnimation.apply(this.skeleton, animationTimer, animationTimer, true, this.events, 1, false, false);
				}
			}
			else
			{
				if( playerPos.height < 48 )
				{
					crouchTimer += dt;

					slideAnimation.apply(this.skeleton, animationTimer, animationTimer, true, this.events, 1, false, false);
					// In the same way, the walk pose fades out over the first 0.1 s of a slide
					// with weight 1 - 10t.
					if( crouchTimer < 0.1f )
					{
						walkAnimation.apply(this.skeleton, animationTimer, animationTimer, true, this.events, 1.0f - crouchTimer*10, false, false);
					}
				}
				else
				{
					walkAnimation.apply(this.skeleton, animationTimer, animationTimer, true, this.events, 1, false, false);
				}
			}
			skeleton.setY(playerPos.y);
			skeleton.updateWorldTransform();
			skeleton.update(dt);
			renderer.draw(batch, skeleton);
		}
	}
}
