/*
 * Plays the game through GameHarness touches and checks the results on the game, its World, the
 * static Player.player, the sounds and music, the stored preferences and the mocked resolver. Each
 * test builds its own harness and so its own empty preference store. flatLevel and fallToDeath
 * replace the random level, so jumps, slides, landings and deaths happen at known places.
 * Distances are kept in hundredths of a meter, as the best divided by 100 and totalDist set to
 * meters times 100 show.
 */
package dornevex.stickman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Test;
import org.mockito.InOrder;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;

/** One test for each thing a player does, driving the game through touches. */
public class GameplayTest
{
	/** Replaces the random level by one flat ground whose top is at y 0, plus the given blocks. */
	private static void flatLevel(GameHarness h, Rectangle... more)
	{
		// Clearing first removes the start block and any generated ones. The ground spans x -1000
		// to 99000 and y -500 to 0, so the runner stays on it for a whole test.
		h.game.world.blocks.clear();
		h.game.world.blocks.add(new Rectangle(-1000, -500, 100000, 500));
		for( Rectangle r : more ) h.game.world.blocks.add(r);
	}

	private static void fallToDeath(GameHarness h)
	{
		// With no blocks left and the feet at y -600, the single frame that follows is enough for
		// the game to count a death.
		h.game.world.blocks.clear();
		Player.player.playerPos.y = -600;
		h.frames(1);
	}

	@Test
	public void launchShowsTheLoadingImageThenTheStartScreenWithMusic() throws Exception
	{
		GameHarness h = new GameHarness();
		h.game.create();
		// One frame after create does not finish loading, so ready is still false.
		h.frames(1);
		assertFalse(h.game.ready);
		h.load();
		verify(MyGdxGame.backgroundMusic).setLooping(true);
		verify(MyGdxGame.backgroundMusic).play();
		assertNotNull(MyGdxGame.font);
		assertNotNull(MyGdxGame.logo);
		assertTrue(h.game.pressToStart);
		assertEquals(0f, h.game.world.speed, 0f);
	}

	@Test
	public void aTapAwayFromTheButtonsStartsTheRun() throws Exception
	{
		GameHarness h = new GameHarness().start();
		int before = h.game.world.blocks.size();
		// (0, 100), screen (240, 300), lies away from the sound, help, leaderboard and achievement
		// icons, so it starts the run.
		h.press(0, 100);
		assertFalse(h.game.pressToStart);
		// The start frame also counts as a slide frame, which adds 0.8.
		assertEquals(150.8f, h.game.world.speed, 0.001f);
		verify(h.resolver).sendAnalytics("Running");
		h.frames(5);
		assertTrue(h.game.world.totalDist > 0);
		assertTrue(h.game.world.blocks.size() > before);
	}

	@Test
	public void releasesJumpDoubleJumpAndDiveUntilLanding() throws Exception
	{
		GameHarness h = new GameHarness().start();
		flatLevel(h);
		// The first tap both starts the run and jumps once; the second, ten frames later and still
		// airborne, double jumps.
		h.tap(0, 100);
		assertEquals(1, Player.player.jumps);
		verify(MyGdxGame.jumpSound).play(anyFloat());
		h.frames(10);
		h.tap(0, 100);
		assertEquals(2, Player.player.jumps);
		assertEquals(2, Player.player.totalJumps);
		// With two jumps used, a press dives, which raises jumps to 3.
		h.press(0, 100);
		assertEquals(3, Player.player.jumps);
		h.release();
		// Allows up to 200 frames for the dive to land; landing resets jumps to 0 and puts the
		// feet on the ground's top at y 0.
		for( int i = 0; i < 200 && Player.player.jumps != 0; i++ ) h.frames(1);
		assertEquals(0, Player.player.jumps);
		assertEquals(0f, Player.player.playerPos.y, 0f);
		verify(MyGdxGame.landSound).play(anyFloat());
		h.tap(0, 100);
		assertEquals(1, Player.player.jumps);
		verify(MyGdxGame.jumpSound, times(2)).play(anyFloat());
	}

	@Test
	public void holdingOnTheGroundSlides() throws Exception
	{
		GameHarness h = new GameHarness().start();
		flatLevel(h);
		h.press(0, 100);
		h.frames(30);
		// Sliding halves the runner's height from 48 to 24, and holding keeps adding to the speed
		// beyond the start's 150.8.
		assertEquals(24f, Player.player.playerPos.height, 0f);
		verify(MyGdxGame.slideSound).loop(anyFloat());
		assertTrue(h.game.world.speed > 150.8f);
		assertTrue(h.game.world.slideDist > 0);
		h.release();
		assertEquals(48f, Player.player.playerPos.height, 0f);
		verify(MyGdxGame.slideSound).pause(MyGdxGame.slideId);
	}

	@Test
	public void hittingAWallKillsTheRunnerAndReportsTheRunOnce() throws Exception
	{
		GameHarness h = new GameHarness().start();
		// The wall spans x 60 to 90 and starts 0.1 above the ground's top, so it is met from the
		// side while the held touch keeps the runner sliding.
		flatLevel(h, new Rectangle(60, 0.1f, 30, 200));
		h.press(0, 100);
		// Allows at most two seconds of frames for the runner to reach the wall.
		for( int i = 0; i < 120 && !h.game.dead; i++ ) h.frames(1);
		assertTrue(h.game.dead);
		assertNotNull(Player.player.explosion);
		// The 30 frames after death let the test check that the run is reported once, not on each
		// frame.
		h.frames(30);
		// Dividing the stored best by 100 gives meters; a run that reached the wall covers more
		// than 0.3.
		float meters = h.prefs.getFloat("best") / 100.0f;
		assertTrue(meters > 0.3f);
		verify(h.resolver).sendAnalytics("Died");
		// The touch was held the whole run, so all of it was slid.
		verify(h.resolver).sendData(eq(meters), eq(meters), eq(0), eq(meters));
		// The slide loop that played when the runner died is paused after its last resume.
		InOrder slide = inOrder(MyGdxGame.slideSound);
		slide.verify(MyGdxGame.slideSound, atLeastOnce()).resume(MyGdxGame.slideId);
		slide.verify(MyGdxGame.slideSound, atLeastOnce()).pause(MyGdxGame.slideId);
	}

	@Test
	public void aTouchASecondAfterDeathRestartsWithThePreviousBest() throws Exception
	{
		GameHarness h = new GameHarness().start();
		h.tap(0, 100);
		h.frames(10);
		fallToDeath(h);
		assertTrue(h.game.dead);
		float best = h.prefs.getFloat("best");
		// The press comes right after death. About half a second later the game is still dead, and
		// by 71 frames, about 1.18 seconds, it has reset to the start screen with the best kept.
		h.press(0, 100);
		h.frames(30);
		assertTrue(h.game.dead);
		h.frames(40);
		assertFalse(h.game.dead);
		assertTrue(h.game.pressToStart);
		assertEquals(0f, h.game.world.totalDist, 0f);
		assertEquals(best, h.game.world.bestScore, 0f);
	}

	@Test
	public void theRatingPromptComesOnceAfterARunOver200Meters() throws Exception
	{
		GameHarness h = new GameHarness().start();
		// verify counts calls over the whole test, so the expected total stays 0 after 150 m and 1
		// after both 250 m and 300 m: the prompt comes once.
		for( float meters : new float[] { 150, 250, 300 } )
		{
			h.tap(0, 100);
			// Setting totalDist, in hundredths of a meter, just before the death fixes the run's
			// length.
			h.game.world.totalDist = meters * 100;
			fallToDeath(h);
			verify(h.resolver, times(meters < 200 ? 0 : 1)).sendNagScreen();
			// The 70 frames pass the delay after death; the press restarts, and the next loop's
			// tap starts a new run.
			h.frames(70);
			h.press(0, 100);
			h.release();
		}
		assertTrue(h.prefs.getBoolean("nag"));
	}

	@Test
	public void theSoundIconTogglesAndRemembersTheVolume() throws Exception
	{
		GameHarness h = new GameHarness().start();
		// (-200, 360), screen (40, 40), is the sound icon; tapping it mutes without starting the
		// run.
		h.tap(-200, 360);
		assertEquals(0f, MyGdxGame.volume, 0f);
		verify(MyGdxGame.backgroundMusic).setVolume(0f);
		assertEquals(0f, h.prefs.getFloat("volume"), 0f);
		assertTrue(h.game.pressToStart);
		h.tap(-200, 360);
		assertEquals(1f, h.prefs.getFloat("volume"), 0f);
		// The stored volume returns to 1 while the music itself is set to 0.1.
		verify(MyGdxGame.backgroundMusic, times(2)).setVolume(0.1f);
	}

	@Test
	public void theHelpIconFadesTheHelpInAndTheNextTapOut() throws Exception
	{
		GameHarness h = new GameHarness().start();
		// The help icon is at screen (440, 40); 40 frames let the fade reach full alpha.
		h.tap(200, 360);
		h.frames(40);
		assertTrue(h.game.showHowTo);
		assertEquals(1f, h.game.howToAlpha, 0f);
		// While the help shows, a tap away from the icons hides it instead of starting the run.
		h.tap(0, 100);
		h.frames(40);
		assertFalse(h.game.showHowTo);
		assertEquals(0f, h.game.howToAlpha, 0f);
		assertTrue(h.game.pressToStart);
	}

	@Test
	public void theLeaderboardsButtonSignsInThenShowsTheLeaderboard() throws Exception
	{
		GameHarness h = new GameHarness().start();
		// (0, -245), screen (240, 645), is the leaderboards button.
		h.tap(0, -245);
		verify(h.resolver).loginGPGS();
		verify(h.resolver, never()).getLeaderboardGPGS();
		// Once the resolver reports signed in, the same tap opens the leaderboard.
		when(h.resolver.getSignedInGPGS()).thenReturn(true);
		h.tap(0, -245);
		verify(h.resolver).getLeaderboardGPGS();
		assertTrue(h.game.pressToStart);
	}

	@Test
	public void theAchievementsButtonSignsInThenShowsTheAchievements() throws Exception
	{
		GameHarness h = new GameHarness().start();
		// (0, -315), screen (240, 715), is the achievements button.
		h.tap(0, -315);
		verify(h.resolver).loginGPGS();
		verify(h.resolver, never()).getAchievementsGPGS();
		when(h.resolver.getSignedInGPGS()).thenReturn(true);
		h.tap(0, -315);
		verify(h.resolver).getAchievementsGPGS();
		assertTrue(h.game.pressToStart);
	}

	@Test
	public void pauseFreesTheMusicAndResumeSetsTheGameUpAgain() throws Exception
	{
		GameHarness h = new GameHarness().start();
		h.tap(0, 100);
		Music music = MyGdxGame.backgroundMusic;
		Sound slide = MyGdxGame.slideSound;
		// The counts are taken before the pause so the reload can be shown to replace the old
		// textures and meshes rather than add to them.
		int textures = Texture.getNumManagedTextures();
		String meshes = Mesh.getManagedStatus();
		h.game.pause();
		verify(music).stop();
		verify(music).dispose();
		// resume starts loading over: ready goes false and the start screen returns, so load must
		// run again.
		h.game.resume();
		assertFalse(h.game.ready);
		assertTrue(h.game.pressToStart);
		h.load();
		assertNotSame(music, MyGdxGame.backgroundMusic);
		verify(MyGdxGame.backgroundMusic).play();
		// The batch, the loading image, the loaded assets and the skeleton's atlas from before the
		// pause are freed, not kept beside the new ones.
		verify(slide).dispose();
		assertEquals(textures, Texture.getNumManagedTextures());
		assertEquals(meshes, Mesh.getManagedStatus());
	}
}
