/*
 * Runs the level of a side-scrolling runner as a list of pooled rectangles that slide left by
 * speed times dt on each update. When the distance to the next set runs out, addNextSet builds a
 * new stretch of ground and obstacles 1000 units ahead, and AddBlock keeps only rectangles that
 * touch nothing already placed. render draws three parallax backgrounds, then switches to the
 * camera projection for the blocks and a previous-best marker. testCollisions lands the player on
 * block tops or records an Explosion. InitAssets must run before render.
 */
package dornevex.stickman;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;
import java.util.Random;

public class World {
	ArrayList <Rectangle> blocks;
	public float speed;
	public float scrollDist;
	public float totalDist;
	public float slideDist;
	float distToNextSet;
	float widthToNextSet;
	Random rand = new Random();
	public float bestScore;
	
	/**
	 * The constructor only resets state and loads no sprites, so InitAssets is still needed.
	 */
	public World(float highScore){
		Reset(highScore);
	}
	
	private Texture background1;	
	private Texture background2;	
	private Texture background3;
	private Texture wallsTex;
	public NinePatch walls9;
	
	Sprite sprite1, sprite2, sprite3;
	
	public void InitAssets(AssetManager assets){		
		sprite1 = new Sprite(assets.get("background1.png", Texture.class), 480, 800);
		sprite1.setPosition(-240, -400);
		sprite2 = new Sprite(assets.get("background2.png", Texture.class), 480, 1024);
		// Scaling the 1024-tall textures by 0.78125 gives 1024*0.78125 = 800, the height of
		// sprite1.
		sprite2.setScale(1,0.78125f);
		sprite2.setPosition(-240, -512);
		sprite3 = new Sprite(assets.get("background3.png", Texture.class), 480, 1024);
		sprite3.setScale(1,0.78125f);
		sprite3.setPosition(-240, -412);
		
		walls9 = new NinePatch(assets.get("walls.png", Texture.class),7,7,7,7);
	}
	
	public void Reset(float highScore)
	{
		bestScore = highScore;
		speed = 0f;
		blocks = new ArrayList<Rectangle>();
		scrollDist = 0;
		// The starting floor spans x -400 to 500 with its top at y 0.
		blocks.add(new Rectangle(-400,-500,900,500));
		totalDist = 0;
		slideDist = 0;
		// A negative start makes the first update call addNextSet at once, placing the first set
		// near 1000-445 = 555.
		distToNextSet = -445;
		widthToNextSet = 200;
		lastHeight = 0;
	}
	
	public void increaseSpeed(){
		speed += 0.8f;
	}
	
	private final Pool<Rectangle> blockPool = new Pool<Rectangle>() {
		@Override
		protected Rectangle newObject() {
			return new Rectangle();
		}
	};
	
	private float lastHeight = 0;
	
	public void update(float dt){
		
		float dist = speed * dt;
		totalDist += dist;
		// Adding 1 keeps the backgrounds drifting even while speed is 0.
		scrollDist += (speed+1) * dt;
		
		// a player height of 24 means the player is sliding
		if (Player.player.playerPos.height == 24f)
			slideDist += dist;		
		
		// Iterating backwards keeps remove(i) from skipping the next block.
		for(int i=blocks.size()-1; i>=0; i--){
			Rectangle r = blocks.get(i);			
			r.x -= dist;
			if (r.x + r.width < -4000){
				blocks.remove(i);
				blockPool.free(r);
			}
		}
		
		distToNextSet -= dist;
		// extraOffset carries the overshoot below zero, so each new set begins exactly where the
		// spacing says, not a frame late.
		if (distToNextSet < 0){
			addNextSet(distToNextSet);
			distToNextSet += widthToNextSet;
		}
	}
	
	public void render(SpriteBatch batch, Camera cam) {		
		
		// A larger divisor scrolls slower, and U2 sets how wide a slice of the texture shows.
		// Drawing in the order 1, 3, 2 layers them back to front.
		sprite1.setU(scrollDist/10000f);
		sprite1.setU2(scrollDist/10000f + 0.9f);
		sprite1.draw(batch);
		
		sprite3.setU(scrollDist/25000f);
		sprite3.setU2(scrollDist/25000f + 0.3f);
		sprite3.draw(batch);
		
		sprite2.setU(scrollDist/20000f);
		sprite2.setU2(scrollDist/20000f + 0.2f);
		sprite2.draw(batch);
		
		batch.setProjectionMatrix(cam.combined);		
		
		for (int f = 0; f < blocks.size(); f++){
			Rectangle r = blocks.get(f);			
			walls9.draw(batch, r.x,r.y,r.width,r.height);
		}
		
		// A best score of 0 draws no marker. The line reaches x 0 when totalDist equals bestScore.
		if (bestScore != 0){
			walls9.draw(batch, bestScore - totalDist, -2000, 1, 4000);
			MyGdxGame.font.draw(batch, "Previous Best", bestScore - totalDist + 10, 300);
		}

		
	}
	
	private void addNextSet(float extraOffset)
	{
		// Ground height takes a random step of ±15 from the last set and is clamped to [-125,
		// 125], e.g. 120+14 gives 125.
		float height = Math.min(Math.max(lastHeight + rand.nextFloat()*30f-15f, -125), 125);
		
		int result = rand.nextInt(8);
		// Below speed 170 every set is pattern 2.
		if (speed < 170)
			result = 2;
		
		// Sets are at least 800 wide, e.g. speed 200 gives 1000.
		widthToNextSet = Math.max(5f * speed, 800);
		float offset = 1000 + extraOffset;
		float groundHeight = rand.nextFloat()*300f + 100f;
		// Patterns 3 to 7 clear this so the scattered extra blocks go only below the ground.
		boolean blocksToAir = true;
		switch (result) {
		case 0:
			AddBlock(offset, height - groundHeight,widthToNextSet-50, groundHeight);
			break;
		case 1:
			float width = widthToNextSet / 6f;
			AddBlock(offset, height - 100,width, 100);				
			AddBlock(offset + 2f*width, height - 110,width, 100);
			AddBlock(offset + 4f*width, height - 75,width, 100);			
			break;
		case 2:				
			AddBlock(offset, height - groundHeight,widthToNextSet-50, groundHeight);
			width = widthToNextSet / 9f;
			AddBlock(offset + 3f*width, height + 30,width, 100);			
			AddBlock(offset + 5f*width, height + 30,width, 100);
			
			break;
		case 3:
			blocksToAir = false;
			widthToNextSet *= 1.4f;
			float gapSize = widthToNextSet / 3f;
			AddBlock(offset, height - groundHeight, widthToNextSet - 50, groundHeight);
			// The 0.1 lift keeps the post off the ground top, since AddBlock drops any block that
			// even touches another.
			AddBlock(offset + gapSize, height + 0.1f, 30, 40);
			AddBlock(offset + gapSize, height + 150, 30, 600);
			AddBlock(offset + 2f*gapSize, height + 0.1f, 30, 40);
			AddBlock(offset + 2f*gapSize, height + 150, 30, 600);
			
			break;
			
		case 4:
			blocksToAir = false;			
			gapSize = widthToNextSet / 2f;
			// gapSize is taken before the 1.3 growth. The extra 50 added later leaves a gap after
			// the full-width ground.
			widthToNextSet *= 1.3f;			
			AddBlock(offset, height - groundHeight, widthToNextSet, groundHeight);			
			AddBlock(offset + gapSize, height + 0.1f, 30, 100);
			AddBlock(offset + gapSize, height + 250, 30, 600);
			widthToNextSet += 50;
			break;
		case 5:
			widthToNextSet = 7f * speed;
			float spikeWidth = widthToNextSet / 10f;
			blocksToAir = false;
			AddBlock(offset, height - groundHeight,widthToNextSet-50,groundHeight);
			AddBlock(offset + spikeWidth * 2, height + 0.1f, 8f*spikeWidth-50, 40);
			// The 0.1 steps stop each stair from touching the one below, which would get it
			// rejected.
			AddBlock(offset + spikeWidth * 4, height + 40 + 0.2f, 6f*spikeWidth-50, 40);
			AddBlock(offset + spikeWidth * 6, height + 80 + 0.3f, 4f*spikeWidth-50, 60);
			break;
		case 6:
			widthToNextSet = 5f * speed;
			spikeWidth = widthToNextSet / 10f;
			blocksToAir = false;
			
			AddBlock(offset, height - groundHeight,widthToNextSet-50, groundHeight);
			AddBlock(offset + spikeWidth * 2, height + 0.1f, 8f*spikeWidth-50, 40);
			AddBlock(offset + spikeWidth * 6, height + 40 + 0.2f, 4f*spikeWidth-50, 80);
			break;
		case 7:
			widthToNextSet = 5f * speed;
			spikeWidth = widthToNextSet / 10f;
			blocksToAir = false;
			
			AddBlock(offset, height - groundHeight,widthToNextSet-50, groundHeight);
			AddBlock(offset + spikeWidth * 2, height + 0.1f, 8f*spikeWidth-50, 40);
			AddBlock(offset + spikeWidth * 6, height + 80 + 0.2f, 3f*spikeWidth-50, 200);
			break;
		}
		
		// the bound is drawn anew on every pass
		for(int i=0; i< rand.nextInt(4)+2; i++)
		{
			// Each extra block is 100 to 200 wide and 300-w tall.
			float w = 100f + rand.nextFloat()*100f;
			// Above-ground blocks sit 160 to 199 over the ground height, the others 300 to 539
			// below it.
			boolean ground = rand.nextBoolean() && blocksToAir;
			AddBlock(offset + rand.nextFloat()*(widthToNextSet-w), 
					ground ? rand.nextInt(40) + 160 + height 
							: height - (rand.nextInt(240) + 300),
					w,
					300-w);
		}
		
		lastHeight = height;
	}
	
	// Adds new block corner,corner,width,height
	private void AddBlock(float x, float y, float width, float height){
		// A rejected rectangle goes back to the pool, so any block of a pattern may be missing.
		Rectangle rect = blockPool.obtain();
		rect.set(x, y, width, height);
		boolean good = true;
		for(int i=0; i<blocks.size();i++)
			if (Intersect(rect, blocks.get(i)))
				good = false;
		if (good)
			blocks.add(rect);
		else
			blockPool.free(rect);
	}
	
	// For speed, this assumes the player is at x=0
	public boolean onGround(Rectangle player) {
		for(int i=0; i<blocks.size();i++){
			Rectangle r = blocks.get(i);
			// Exact float equality works because testCollisions sets the player's y to a block top
			// on landing.
			if (r.x < 0 && r.x + r.width > 0)
				if (r.y + r.height == player.y)
					return true;			
		}
		return false;		
	}
	
	public boolean testCollisions(Player player) {
		for(int i=0; i<blocks.size();i++){
			Rectangle block = blocks.get(i);
			Rectangle pRect = player.playerPos;
			// After more than one jump, a copy with height 24 is tested so playerPos itself keeps
			// its height.
			if (player.jumps > 1){
				pRect = new Rectangle(player.playerPos);
				pRect.height = 24f;
			}
			if (Intersect(block, pRect)){
				Rectangle i2 = GetIntersection(block, pRect);
				// An overlap wider than tall is a vertical hit. Starting at the block's bottom
				// means the head hit the underside.
				if (i2.width > i2.height){
					
					if (i2.y == block.y)
					{
						player.explosion = new Explosion(i2, speed, player.yVel);
						return true; 
					}
					else
					{
						player.playerPos.y = block.y+block.height;
						player.onGround();
					}
				}
				else{
					// A tall, thin overlap counts as a landing only when it starts at the player's
					// own corner. Otherwise it is a side hit.
					if (i2.x == player.playerPos.x && i2.y == player.playerPos.y)
					{
						player.playerPos.y = block.y+block.height;
						player.onGround();
					}
					else
					{
						player.explosion = new Explosion(i2, speed, player.yVel);
						return true;
					}
				}
				
				// Only landing paths return i2 to the pool. Explosion paths pass it to the
				// Explosion and return.
				blockPool.free(i2);
				
			}
		}
		return false;
	}
	
	public boolean Intersect(Rectangle a, Rectangle b)
	{
		// The comparisons are inclusive, so rectangles that only share an edge count as
		// intersecting.
		return (a.x + a.width >= b.x && a.x <= b.x + b.width &&
				a.y + a.height >= b.y && a.y <= b.y + b.height); 
	}
	
	public Rectangle GetIntersection(Rectangle a, Rectangle b)
	{
		// The result is taken from blockPool, and the caller decides whether to free it.
		Rectangle i = blockPool.obtain();
		i.x = Math.max(a.x, b.x);
		i.y = Math.max(a.y, b.y);
		i.width = Math.min(a.x+a.width, b.x+b.width) - i.x;
		i.height = Math.min(a.y+a.height, b.y+b.height) - i.y;
		return i;
	}
	
	
}
