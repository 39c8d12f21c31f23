/*
 * Runs the game frame by frame without a display by filling libGDX's static Gdx fields with mocks
 * and headless parts, so each new harness replaces the previous one's. Touch state lives in four
 * fields that the mocked Input reads on every call. Press, release, tap and frames set those
 * fields and then call render.
 */
package dornevex.stickman;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import java.nio.file.Files;

import org.junit.Assume;
import org.mockito.stubbing.Answer;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * Runs MyGdxGame on the test thread the way the launcher joins it, with libGDX's natives, a mock
 * GL, a 480x800 screen at 60 frames a second, scripted touches, mock sounds and preferences in a
 * temporary folder. Touches are given in camera coordinates (x -240..240, y -400..400).
 */
final class GameHarness
{
	/**
	 * One sixtieth of a second is returned as every frame's delta time, so 60 frames move the game
	 * one second.
	 */
	static final float DT = 1.0f / 60.0f;

	/**
	 * Mocked so tests can verify which service calls the game makes; getSignedInGPGS answers false
	 * until a test stubs it.
	 */
	final ActionResolver resolver = mock(ActionResolver.class);
	final Preferences prefs;
	final MyGdxGame game = new MyGdxGame(resolver);

	private boolean touched;
	private boolean justTouched;
	private int screenX;
	private int screenY;

	GameHarness() throws IOException
	{
		String arch = System.getProperty("os.arch");
		Assume.assumeTrue("libGDX 1.5.5 ships desktop natives for x86_64 only, not " + arch,
				arch.equals("amd64") || arch.equals("x86_64"));
		GdxNativesLoader.load();

		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		// Texture.dispose frees nothing for a texture whose handle is 0.
		when(gl.glGenTexture()).thenReturn(1);
		// Writes 1 into the first slot of the IntBuffer passed as the third argument, which
		// reports a successful compile or link.
		Answer<Void> success = invocation -> {
			invocation.<IntBuffer>getArgument(2).put(0, 1);
			return null;
		};
		doAnswer(success).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(success).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		Gdx.gl = gl;
		Gdx.gl20 = gl;

		Gdx.graphics = mock(Graphics.class);
		when(Gdx.graphics.getWidth()).thenReturn(480);
		when(Gdx.graphics.getHeight()).thenReturn(800);
		when(Gdx.graphics.getDeltaTime()).thenReturn(DT);

		Gdx.input = mock(Input.class);
		when(Gdx.input.isTouched()).thenAnswer(invocation -> touched);
		when(Gdx.input.justTouched()).thenAnswer(invocation -> justTouched);
		when(Gdx.input.getX()).thenAnswer(invocation -> screenX);
		when(Gdx.input.getY()).thenAnswer(invocation -> screenY);

		// Each harness gets a new temporary folder, so every test starts with no stored best,
		// volume or nag flag. Any preference name maps to this one store, which the tests read
		// back.
		File folder = Files.createTempDirectory("stickman").toFile();
		prefs = new HeadlessPreferences(new FileHandle(new File(folder, "StickMan_Prefs")));
		Gdx.app = mock(Application.class);
		when(Gdx.app.getPreferences(anyString())).thenReturn(prefs);

		Gdx.files = new HeadlessFiles();
		// Each newMusic or newSound call returns a fresh Mockito mock, so tests can verify plays
		// and pauses, and a reload yields new instances.
		Gdx.audio = spy(new MockAudio());
		doAnswer(invocation -> mock(Music.class)).when(Gdx.audio).newMusic(any());
		doAnswer(invocation -> mock(Sound.class)).when(Gdx.audio).newSound(any());
	}

	/** create(), then frames until every queued asset is loaded. */
	GameHarness start() throws InterruptedException
	{
		game.create();
		load();
		return this;
	}

	void load() throws InterruptedException
	{
		// Runs at most 1000 frames with 5 ms sleeps, giving loading roughly five seconds before
		// the assertion fails.
		for( int i = 0; i < 1000 && !game.ready; i++ )
		{
			game.render();
			Thread.sleep(5);
		}
		if( !game.ready ) throw new AssertionError("assets did not finish loading");
	}

	/**
	 * Maps camera coordinates to screen pixels with y flipped: (0, 100) becomes (240, 300), and
	 * (-200, 360) becomes (40, 40).
	 */
	void press(float x, float y)
	{
		screenX = (int)(x + 240);
		screenY = (int)(400 - y);
		touched = true;
		frame(true);
	}

	void release()
	{
		touched = false;
		frame(false);
	}

	void tap(float x, float y)
	{
		press(x, y);
		release();
	}

	void frames(int count)
	{
		for( int i = 0; i < count; i++ ) frame(false);
	}

	/**
	 * justTouched is true only for this single render, as in libGDX, where it marks just the first
	 * frame of a touch.
	 */
	private void frame(boolean fresh)
	{
		justTouched = fresh;
		game.render();
		justTouched = false;
	}
}
