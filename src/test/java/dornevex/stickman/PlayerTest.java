/*
 * Checks Player's jump counting and landing directly, after a harness start has loaded the sounds
 * they play.
 */
package dornevex.stickman;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import org.junit.Test;

public class PlayerTest
{
	@Test
	public void jumpsDoubleJumpsAndDivesUntilOnGround() throws Exception
	{
		new GameHarness().start();
		Player player = new Player();
		// Landing with no jumps used plays no sound.
		player.onGround();
		verify(MyGdxGame.landSound, never()).play(anyFloat());

		// Two upward jumps at 200 and 250, then each further call dives at -300; only the upward
		// ones count in totalJumps.
		float[] yVel = { 200, 250, -300, -300 };
		for( int i = 0; i < yVel.length; i++ )
		{
			player.jump();
			assertEquals(yVel[i], player.yVel, 0f);
		}
		assertEquals(4, player.jumps);
		assertEquals(2, player.totalJumps);

		player.onGround();
		assertEquals(0, player.jumps);
		assertEquals(0f, player.yVel, 0f);
		verify(MyGdxGame.landSound).play(anyFloat());
	}
}
