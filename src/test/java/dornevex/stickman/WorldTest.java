/*
 * Tests World's block placement, ground check, collisions and scrolling on a fresh World(0) and
 * Player, after a started harness has loaded the game's assets.
 */
package dornevex.stickman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.math.Rectangle;

public class WorldTest
{
	private World world;
	private Player player;

	@Before
	public void setUp() throws Exception
	{
		new GameHarness().start();
		world = new World(0);
		player = new Player();
	}

	/**
	 * AddBlock is private, so reflection calls it.
	 */
	private void addBlock(float x, float y, float width, float height) throws Exception
	{
		Method add = World.class.getDeclaredMethod("AddBlock", float.class, float.class, float.class, float.class);
		add.setAccessible(true);
		add.invoke(world, x, y, width, height);
	}

	@Test
	public void addBlockDropsABlockThatTouchesOrOverlapsAnother() throws Exception
	{
		// The start block spans x -400..500 and y -500..0.
		addBlock(500, -100, 50, 50);
		// The first block only touches the start block's right edge at x 500 and this one overlaps
		// it, so both are dropped, while one starting at 500.5 is kept.
		addBlock(400, -50, 200, 100);
		assertEquals(1, world.blocks.size());
		addBlock(500.5f, -100, 50, 50);
		assertEquals(2, world.blocks.size());
	}

	@Test
	public void onGroundNeedsABlockUnderXZeroWhoseTopIsTheFeet()
	{
		// The feet must sit exactly on a block's top with x 0 on the block: feet at y 1, or a
		// block starting at x 1, fail.
		assertTrue(world.onGround(new Rectangle(0, 0, 24, 48)));
		assertFalse(world.onGround(new Rectangle(0, 1, 24, 48)));
		world.blocks.get(0).x = 1;
		assertFalse(world.onGround(new Rectangle(0, 0, 24, 48)));
	}

	@Test
	public void landingPutsThePlayerOnTheBlock()
	{
		player.jump();
		// A falling player 5 below the top snaps up to y 0 with jumps reset and no explosion.
		player.playerPos.y = -5;
		assertFalse(world.testCollisions(player));
		assertEquals(0f, player.playerPos.y, 0f);
		assertEquals(0, player.jumps);
		assertNull(player.explosion);
	}

	@Test
	public void hitsFromBelowOrTheSideExplode()
	{
		world.blocks.clear();
		// A block from y 40 reaches into the 48-high player from above the feet, a hit from below;
		// one starting at x 20 hits from the side.
		world.blocks.add(new Rectangle(-100, 40, 200, 100));
		assertTrue(world.testCollisions(player));
		assertNotNull(player.explosion);

		player.Reset();
		world.blocks.clear();
		world.blocks.add(new Rectangle(20, 10, 100, 100));
		assertTrue(world.testCollisions(player));
		assertNotNull(player.explosion);
	}

	@Test
	public void updateCullsOldBlocksAndAddsASetWhenItsDistanceRunsOut()
	{
		// The first update only culls the block at x -4000 and leaves the start block; by the
		// second, the set distance of 15 has run out and new blocks are added.
		world.speed = 100;
		world.distToNextSet = 15;
		world.blocks.add(new Rectangle(-4000, 0, 5, 10));
		world.update(0.1f);
		assertEquals(1, world.blocks.size());
		world.update(0.1f);
		assertTrue(world.blocks.size() > 1);
	}
}
