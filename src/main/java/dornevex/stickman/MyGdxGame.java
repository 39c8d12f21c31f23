/*
 * Runs the game's lifecycle: create queues assets on an AssetManager and builds the world and
 * player, and render shows a loading image until the queue empties, then fetches the assets once.
 * After that, each frame reads touch input, advances player and world, and draws. On the start
 * screen, taps are hit-tested against fixed button rectangles, and any other tap starts the run;
 * while running, releasing jumps and holding slides, and a collision or fall ends the run, saves
 * the best score and reports through the ActionResolver.
 */
package dornevex.stickman;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader.BitmapFontParameter;
import com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

public class MyGdxGame extends ApplicationAdapter {
	public static AssetManager manager;
	
	/**
	 * Starts from the saved preference (default 1) and flips between 1 and 0 on each toggle; music
	 * plays at a tenth of it and most effects at a fifth.
	 */
	public static float volume;
	
	public World world;
	/**
	 * Counts down from 1 s after death; a restart needs it below zero, so the tap that caused the
	 * death cannot also restart.
	 */
	private float deadTimer;
	public boolean dead;
	public boolean pressToStart;
	private boolean touchedLast;
	
	SpriteBatch batch;
	private OrthographicCamera cam;
	private OrthographicCamera zoomCam;
	private Texture backgroundTexture;
	private Rectangle glViewport;
	private Player player;
	private String tapToStart = "Tap To Start!";
	CharSequence str = "Hello World!";
	private CharSequence deadString;
	public static BitmapFont font;
	
	static Sound splatSound;
	static Sound jumpSound;
	static Sound landSound;
	static Sound slideSound;
	/**
	 * -1 until the looping slide sound is first started; after that the same loop instance is
	 * paused and resumed rather than restarted.
	 */
	static long slideId;
	
	static Texture howToPlayTex;
	static Texture soundButton;
	static Texture muteButton;
	static Texture howButton;
	static Texture logo;
	
	String copyRight = "Copyright 2014 Alex Rowan";
	
	
	static Music backgroundMusic;
	
	ActionResolver resolver;
	
	public MyGdxGame(ActionResolver resolver) 
	{
		super();
		this.resolver = resolver;
	}
	
	Preferences prefs;
	
	float textFlash;
	float bestScore;
	
	@Override
	public void create () 
	{
		prefs = Gdx.app.getPreferences("StickMan_Prefs");
		bestScore = prefs.getFloat("best",0.0f );
		volume = prefs.getFloat("volume",1.0f);
		
		batch = new SpriteBatch();
		
		// Fixed 480x800 virtual screen centred on the origin, so x runs -240..240 and y -400..400;
		// every UI rectangle and text position below uses this space.
		cam = new OrthographicCamera(480.0f,800.0f);
		cam.position.set(0, 0, 0);
		cam.update();
		
		zoomCam = new OrthographicCamera(480.0f,800.0f);
		zoomCam.position.set(200.0f, 0, 0);
		zoomCam.update();
		
		glViewport = new Rectangle(0.0f,0.0f,480.0f,800.0f);
		
		backgroundTexture = new Texture(Gdx.files.internal("loading.png"));
		backgroundTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		manager = new AssetManager();
		manager.load("audio/first.mp3", Music.class);
		manager.load("audio/death.wav", Sound.class);
		manager.load("audio/jump.wav", Sound.class);
		manager.load("audio/land.wav", Sound.class);
		manager.load("audio/slide.wav", Sound.class);
		
		TextureParameter param = new TextureParameter();
		param.minFilter = TextureFilter.Linear;
		param.magFilter = TextureFilter.Linear;
		param.wrapU = TextureWrap.Repeat;
		param.wrapV = TextureWrap.Repeat;
		
		manager.load("background1.png",Texture.class,param);
		manager.load("background2.png",Texture.class,param);
		manager.load("background3.png",Texture.class,param);

		manager.load("walls.png",Texture.class,param);
		
		manager.load("blood.png",Texture.class,param);
		manager.load("logo.png",Texture.class,param);
		
		manager.load("how_to_play.png", Texture.class, param);
		manager.load("help_icon.png", Texture.class, param );
		manager.load("stickmanaudio.png", Texture.class, param);

		manager.load("stickmanmute.png", Texture.class, param);
		
		BitmapFontParameter params = new BitmapFontParameter();
		params.minFilter = TextureFilter.Linear;
		params.magFilter = TextureFilter.Linear;
		
		manager.load("ariel.fnt", BitmapFont.class, params );
		slideId = -1;

		world = new World(bestScore);
		player = new Player();
		ready = false;
		initGame();
		
		Texture.setAssetManager(manager);
	}

	@Override
	public void resume() 
	{
		// create() makes all of these anew, so the ones from before the pause are freed first.
		batch.dispose();
		backgroundTexture.dispose();
		manager.dispose();
		player.atlas.dispose();
		create();
	}
	@Override
	public void pause() 
	{
		// Music is null until the first load completes; the stream is released here, and the next
		// resume reloads it through create and initAssets.
		if( backgroundMusic!= null)
		{
			backgroundMusic.stop();
			backgroundMusic.dispose();
		}
	}
	
	private void initGame()
	{
		player.Reset();
		world.Reset(bestScore);

		dead = false;
		pressToStart = true;
	}
	
	private void toggleMute()
	{
		// Flips 1 to 0 or 0 to 1 and saves it at once; backgroundMusic must already exist, which
		// holds because buttons are only handled after initAssets.
		volume = 1.0f - volume;
		backgroundMusic.setVolume(volume*0.1f );
		prefs.putFloat("volume",volume );
		prefs.flush();
	}
	
	/**
	 * Runs once after the manager reports everything loaded; each get below relies on that.
	 */
	private void initAssets()
	{
		backgroundMusic = manager.get("audio/first.mp3", Music.class);
		backgroundMusic.setLooping(true);
		backgroundMusic.play();
		backgroundMusic.setVolume(volume*0.1f );
		
		splatSound = manager.get("audio/death.wav", Sound.class );
		jumpSound = manager.get("audio/jump.wav",Sound.class);
		landSound = manager.get("audio/land.wav",Sound.class);
		slideSound = manager.get("audio/slide.wav",Sound.class);
		
		font = manager.get("ariel.fnt",BitmapFont.class);
		logo = manager.get("logo.png", Texture.class );
		
		howToPlayTex = manager.get("how_to_play.png", Texture.class );
		howButton = manager.get("help_icon.png", Texture.class );
		
		soundButton = manager.get("stickmanaudio.png", Texture.class );
		muteButton = manager.get("stickmanmute.png", Texture.class );
		
		world.InitAssets( manager );
		Particle.initAssets(manager);
		
	}
	/**
	 * Ends the run: reports stats in meters (world units / 100), keeps the best distance, and
	 * shows the nag screen once when a run passes 200 meters, that is totalDist above 20000.
	 */
	private void die()
	{
		dead = true;
		
		boolean nag = false;
		
		resolver.sendAnalytics("Died");
		
		deadTimer = 1.0f;
		bestScore = Math.max(bestScore, world.totalDist );
		
		resolver.sendData(world.totalDist/100.0f, world.slideDist/100.0f, player.totalJumps, bestScore/100.0f);
		
		deadString = "You Ran\n"+(int)(world.totalDist/100.0f)+" Meters";
		
		if( world.totalDist/100.0f > 200 )
		{
			// The saved flag limits the nag to a single showing for these preferences; it is only
			// written when the nag is actually sent.
			if( !prefs.getBoolean("nag", false ) )
			{
				nag = true;
			}
		}
		
		if( nag )
		{
			resolver.sendNagScreen();
			prefs.putBoolean("nag",true);
		}
		
		
		prefs.putFloat("best",bestScore );
		prefs.flush();
	}
	
	boolean ready = false;
	@Override
	public void render () 
	{
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		// Make sure we render to the whole screen
		Gdx.gl.glViewport(0,0,Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
		
		// manager.update loads a little per frame and returns true only once the queue is empty;
		// until then only the loading image is drawn, from the screen's bottom-left corner.
		if( !manager.update() )
		{
			batch.setProjectionMatrix(cam.combined);
			batch.begin();
			batch.draw(backgroundTexture, -240, -400);
			batch.end();
		}
		else
		{
			if( !ready )
			{
				initAssets();
				ready = true;
			}
			
			cam.update();
			// The zoom camera is reset every frame and only widened below while running, so the
			// start screen always uses zoom 1.
			zoomCam.zoom = 1.0f;
			zoomCam.position.set(200.0f, 0, 0);
			zoomCam.update();
			
			// Clamped so a long frame stall advances the simulation by at most 1/30 s.
			float dt = Math.min(Gdx.graphics.getDeltaTime(), 1.0f/30.0f);
			
			textFlash += dt;
			// textFlash cycles through [0, 1); text drawn only above 0.3 blinks, visible 70% of
			// each second.
			if( textFlash > 1.0f ) textFlash -= 1.0f;
			
			if( Gdx.input.isKeyPressed(Keys.BACK) == false )
			{
				
				leaderTouch = false;
				acheiveTouch = false;
				howToTouch = false;
				boolean touched = Gdx.input.isTouched();
				if( pressToStart )
				{
					// A tap while help is showing only closes it and returns, so the same tap
					// cannot also press a button or start the run.
					if( showHowTo && Gdx.input.justTouched() )
					{
						showHowTo = false;
						doRender(dt);
						return;
					}
					
					boolean justTouch = Gdx.input.justTouched();
					Vector3 v = cam.unproject(new Vector3(Gdx.input.getX(), Gdx.input.getY(),0));
					if( justTouch && leaderRect.contains( v.x, v.y ) )
					{
						leaderTouch = true;
						if( resolver.getSignedInGPGS() )
						{
							resolver.getLeaderboardGPGS();
						}
						else
						{
							resolver.loginGPGS();
						}
					}
					else if( justTouch && acheiveRect.contains( v.x, v.y ) )
					{
						acheiveTouch = true;
						if( resolver.getSignedInGPGS() )
						{
							resolver.getAchievementsGPGS();
						}
						else
						{
							resolver.loginGPGS();
						}
					}
					else if( justTouch && howToPlayRect.contains( v.x, v.y) )
					{
						howToTouch = true;
						showHowTo = true;
					}
					else if( Gdx.input.justTouched() && muteSoundRect.contains( v.x, v.y) )
					{
						toggleMute();
					}
					else if( Gdx.input.justTouched() )
					{
						world.speed = 150.0f;
						pressToStart = false;
						
						resolver.sendAnalytics("Running");
					}
				}
				
				if( dead )
				{
					slideSound.pause(slideId);
					deadTimer-= dt;
					// Restart needs the one-second delay to be over and a finger down this frame;
					// initGame then returns to the start screen.
					if( deadTimer < 0.0f  && touched )
					{
						initGame();
					}
				}

				if( !pressToStart )
				{

					// Zoom grows with speed: at speed 500 zoom is 1.5 and the view centre moves to
					// x = 300.
					zoomCam.zoom = (world.speed/1000.0f)+1.0f;
					zoomCam.position.set(200.0f*((world.speed/1000.0f)+1.0f), 0, 0);
					zoomCam.update();

					player.update(dt);
					if( !dead )
					{
						if( world.testCollisions(player) )
						{
							splatSound.play(volume*0.2f);
							die();
						}
						
						// Falling below y = -500 also ends the run, but without the splat sound.
						if( player.playerPos.y < -500 )
						{
							die();
						}

						// Jumps fire on release, not press: a release jumps if the player is
						// grounded or has used fewer than 2 jumps, so the first two jumps both
						// come from releases.
						if( touched == false && touchedLast == true )
						{
							if( world.onGround(player.playerPos ) == true || player.jumps < 2 )
							{
								if( player.jumps == 0 )
								{
									jumpSound.play(volume*0.2f);
								}
								player.jump();
							}
						}
						// A fresh press during the double jump calls jump a third time, which sets
						// the downward dive.
						if( touched == true && touchedLast == false )
						{
							if( player.jumps == 2 )
							{
								player.jump();
							}
						}
						// Holding on the ground slides: crouch, keep the slide loop playing and
						// raise world speed each held frame; holding in the air or not touching
						// stands up and pauses the loop.
						if( touched )
						{
							if( world.onGround(player.playerPos ) == true )
							{
								if( slideId == -1 )
								{
									slideId = slideSound.loop(volume*0.2f );
								}
								slideSound.setVolume(slideId, volume*0.2f);
								slideSound.resume(slideId);
								
								player.crouch();
								world.increaseSpeed();
							}
							else
							{
								player.unCrounch();
								slideSound.pause(slideId);
							}
						}
						else
						{
							player.unCrounch();
							slideSound.pause(slideId);
						}

						world.update(dt);
					}
				}
				doRender(dt);
				
				touchedLast = touched;
			}
		}
	}
	
	private void doRender( float dt )
	{
		batch.setProjectionMatrix(cam.combined);
		batch.begin();
		
		world.render(batch,zoomCam);
		player.render(batch, world, dt, pressToStart );

		// Set again because world.render is handed zoomCam, while the overlays below need the
		// fixed 480x800 space.
		batch.setProjectionMatrix(cam.combined);
		batch.enableBlending();
		if( pressToStart )
		{
			renderStartScreen(batch);
		}
		
		if( dead )
		{
			BitmapFont.TextBounds bounds = font.getBounds("You Died!");
			renderStringShadow(batch,"You Died!", -bounds.width/2.0f, 220);
			
			// Wraps within 480 units starting at x = -240, so each line is centred on screen.
			renderWrappedString(batch,deadString,-240,150);
			
			// The restart prompt appears only once a tap would actually restart.
			if( deadTimer < 0.0f )
			{
				if( textFlash > 0.3 )
				{
					str = "Tap to Restart";
					bounds = font.getBounds(str);
					renderStringShadow(batch,str, -bounds.width/2.0f,-100);
				}
			}
		}

		batch.end();
	}
	
	/**
	 * Font scale is changed to 0.4 for the credit line and 0.6 for button labels, then set back to
	 * 1.0 so later text draws at full scale.
	 */
	private void renderStartScreen( SpriteBatch batch )
	{
		batch.draw(logo,-240,0,480,400);
		
		BitmapFont.TextBounds bounds = font.getBounds(tapToStart);
		if( textFlash > 0.3 )
		{
			renderStringShadow(batch, tapToStart, -bounds.width/2.0f, 50 );
		}
		
		font.setScale(0.4f);
		bounds = font.getBounds( copyRight );
		
		renderStringShadow(batch, copyRight, -bounds.width/2.0f, -380+bounds.height );
		
		font.setScale(0.6f);

		batch.draw( howButton, howToPlayRect.x, howToPlayRect.y, howToPlayRect.width, howToPlayRect.height );
		if( volume < 0.5f )
		{
			batch.draw(muteButton, muteSoundRect.x, muteSoundRect.y, muteSoundRect.width, muteSoundRect.height);
		}
		else
		{
			batch.draw(soundButton, muteSoundRect.x, muteSoundRect.y, muteSoundRect.width, muteSoundRect.height);
		}
		
		// world.walls9 draws both button backgrounds; its colour is shared, so it is set before
		// each draw, grey for the button tapped this frame.
		if( leaderTouch )
		{
			world.walls9.setColor(Color.GRAY);
		}
		else
		{
			world.walls9.setColor(Color.WHITE);
		}
		world.walls9.draw( batch, leaderRect.x, leaderRect.y, leaderRect.width, leaderRect.height);
		if( acheiveTouch )
		{
			world.walls9.setColor(Color.GRAY);
		}
		else
		{
			world.walls9.setColor(Color.WHITE);
		}
		world.walls9.draw( batch, acheiveRect.x, acheiveRect.y, acheiveRect.width, acheiveRect.height);
		
		bounds = font.getBounds(leaderBoardStr);
		// Baseline sits at the rectangle's middle plus half the text height, centring the label: y
		// = -275 + (60 + h) / 2 for text height h.
		renderStringShadow(batch, leaderBoardStr, -bounds.width/2.0f, leaderRect.y + (leaderRect.height + bounds.height)/2.0f);
		
		bounds = font.getBounds(acheivementStr);
		renderStringShadow(batch, acheivementStr, -bounds.width/2.0f, acheiveRect.y + (acheiveRect.height + bounds.height)/2.0f);
		font.setScale(1.0f);
		
		
		if( showHowTo )
		{
			// The help overlay fades by 0.03 per frame, about 33 frames end to end, and is always
			// drawn, invisible at alpha 0.
			howToAlpha = Math.min(1.0f, howToAlpha + 0.03f );
		}
		else
		{
			howToAlpha = Math.max(0.0f, howToAlpha - 0.03f );
		}
		batch.setColor(1.0f,1.0f,1.0f,howToAlpha);
		batch.draw(howToPlayTex, -240.0f, -400.0f, 480.0f, 800.0f );
		batch.setColor(Color.WHITE);
	}
	
	private void renderWrappedString( SpriteBatch batch, CharSequence str, float x, float y )
	{
		font.setColor(Color.BLACK);
		font.drawMultiLine(batch, str, x + 2, y - 2, 480, HAlignment.CENTER );
		font.setColor(Color.WHITE);
		font.drawMultiLine(batch, str, x, y, 480, HAlignment.CENTER );
	}
	
	/**
	 * Draws a black copy 2 units right and 2 down, then the white text over it for a drop shadow;
	 * leaves the font colour white.
	 */
	private void renderStringShadow( SpriteBatch batch, CharSequence str, float x, float y )
	{
		font.setColor(Color.BLACK);
		font.draw(batch, str, x + 2, y - 2 );
		font.setColor(Color.WHITE);
		font.draw(batch, str, x, y );
	}
	
	String leaderBoardStr = "Leaderboards";
	/**
	 * Leaderboard and achievements are 240x60 bars centred near the bottom; help and mute are
	 * 60x60 squares in the top-right and top-left corners.
	 */
	Rectangle leaderRect = new Rectangle(-120.0f,-275.0f,240,60);
	boolean leaderTouch = false;
	
	String acheivementStr = "Achievements";
	Rectangle acheiveRect = new Rectangle(-120.0f,-345.0f,240,60);
	boolean acheiveTouch = false;
	
	Rectangle howToPlayRect = new Rectangle(170.0f, 330.0f, 60, 60 );
	boolean howToTouch = false;
	
	Rectangle muteSoundRect = new Rectangle(-230.0f, 330.0f, 60, 60 );
	
	boolean showHowTo = false;
	float howToAlpha = 0.0f;
}
