/*
 * Opens the desktop game in a 480 by 800 window titled StickMan, giving MyGdxGame a
 * StandInActionResolver to answer its platform service calls.
 */
package dornevex.stickman.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import dornevex.stickman.MyGdxGame;

public class DesktopLauncher {
	public static void main (String[] arg) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "StickMan";
		config.width = 480;
		config.height = 800;
		new LwjglApplication(new MyGdxGame(new StandInActionResolver()), config);
	}
}
