/*
 * Runs the libGDX application and moves it between loading, menu and game screens, fading through
 * black between them. Each frame, render caps the time step, maps the pointer into an 800x480
 * space, advances tweens and timers, eases the music volume, steps the fade and then updates and
 * draws the current screen. When loading ends, postConstruct restores saved scores, builds the
 * Player and fades in. chgScreen only requests a change: updateTransitions fades to black,
 * disposes the old screen, may show an interstitial, holds black 0.1 s, swaps screens and fades
 * back out. pause saves progress to preferences.
 */
package landero.nightmare.boyadventure;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.SkeletonRenderer;

import landero.nightmare.boyadventure.entities.Player;
import landero.nightmare.boyadventure.interfaces.Communicator;
import landero.nightmare.boyadventure.screens.Game;
import landero.nightmare.boyadventure.screens.Menu;
import landero.nightmare.boyadventure.utils.Assets;
import landero.nightmare.boyadventure.utils.CamHandler;
import landero.nightmare.boyadventure.utils.Tweenable;
import landero.nightmare.boyadventure.utils.TweenableAccessor;

public class Main extends ApplicationAdapter {
  /**
   * Screen ids held in screen and newScreen; GAME_FROM_VICTORY is only used as a request and is
   * turned into GAME by setNewScreen.
   */
  public static final int LOADING = 0, GAME = 1, MENU = 2, SHOP = 3, GAME_FROM_VICTORY = 4;
  public static final int MUSIC_MENU = 0, MUSIC_GRASS = 1, MUSIC_DESERT = 2, MUSIC_DUNGEON = 3, MUSIC_PIRATE = 5, MUSIC_IMMORTAL = 6, MUSIC_SPEED = 7, MUSIC_ICE = 7;
  public static final boolean REDIRECTS_ACTIVE = true;
  public ShapeRenderer debug;
  public TweenManager tweenManager;
  public int screen;
  public int newScreen;
  public Assets a;

  public SpriteBatch b;
  public CamHandler camHandler;
  OrthographicCamera cam;
  public float x, y, backDelay;
  public boolean justTouched, isTouched, initializationDone, install;
  public Game game;
  public Menu menu;
  public SkeletonRenderer renderer;
  public float transitionAlpha, transitionTarAlpha;
  private float blackTimer;
  public Player player;
  public Preferences prefs;
  boolean skipUpdate = false;
  /**
   * Target volume that render moves the active music toward.
   */
  public float MUSIC_VOLUME = 0.5f;
  public boolean gameLoaded = false;
  public Communicator communicator;


  protected static final float AD_TM = 60f;
  /**
   * Counts down by frame time in render; it starts at AD_TM seconds and is reset to 20–40 seconds
   * after each interstitial.
   */
  public float adTimer;

  public Main(Communicator communicator) {
    this.communicator = communicator;
    adTimer = AD_TM;
  }

  /**
   * Shows an ad only once the countdown has run out and the communicator reports one ready.
   */
  public void showInterstitial() {
    if (adTimer < 0 && communicator.hasAd()) {
      adTimer = MathUtils.random(20, 40);
      communicator.showInterstitial(install);
    }
  }

  @Override
  public void create() {
    renderer = new SkeletonRenderer();
    prefs = Gdx.app.getPreferences("jakesuperplatformer");
    b = new SpriteBatch();
    b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
    a = new Assets(b);
    debug = new ShapeRenderer();
    Tween.registerAccessor(Tweenable.class, new TweenableAccessor());
    tweenManager = new TweenManager();
    cam = new OrthographicCamera();
    cam.setToOrtho(false, 800, 480);
    camHandler = new CamHandler(cam);
    cam.zoom = 1;
    game = new Game(this);
    menu = new Menu(this);
    Gdx.input.setCatchBackKey(true);
    Gdx.input.setCatchMenuKey(true);
  }

  @Override
  public void render() {
    // Caps the step at 1/30 s, so a 0.1 s frame advances everything by only about 0.033 s instead
    // of jumping.
    float delta = Math.min(1f / 30f, Gdx.graphics.getDeltaTime());
    // Scales the pointer into the 800x480 space and flips y, since input y grows downward; on a
    // 1600x960 window, a touch at (400, 240) gives x 200 and y (960-240)*0.5 = 360.
    x = Gdx.input.getX() * 800f / Gdx.graphics.getWidth();
    y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 480f / Gdx.graphics.getHeight();
    justTouched = Gdx.input.justTouched();
    isTouched = Gdx.input.isTouched();
    tweenManager.update(delta);
    backDelay -= delta;
    adTimer -= delta;
    Gdx.gl.glClearColor(0, 0, 0, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    if (a.activeMusic != null) {
      if (menu.musicOn) {
        // Volume moves 0.25 per second and is clamped at MUSIC_VOLUME, so fading in from 0 to 0.5
        // takes about two seconds.
        if (a.activeMusic.getVolume() < MUSIC_VOLUME) {
          a.activeMusic.setVolume(a.activeMusic.getVolume() + delta / 4);
          if (a.activeMusic.getVolume() > MUSIC_VOLUME) a.activeMusic.setVolume(MUSIC_VOLUME);
        } else if (a.activeMusic.getVolume() > MUSIC_VOLUME)  {
          a.activeMusic.setVolume(a.activeMusic.getVolume() - delta / 4);
          if (a.activeMusic.getVolume() < MUSIC_VOLUME) a.activeMusic.setVolume(MUSIC_VOLUME);
        }
      }
      boolean isPlaying = a.activeMusic.isPlaying();
      if (menu.musicOn && !isPlaying) a.activeMusic.play();
      if (!menu.musicOn && isPlaying) a.activeMusic.pause();
    }
    // While skipUpdate is set, fades and screen logic freeze but the screens are still drawn.
    if (!skipUpdate) updateTransitions(delta);
    switch (screen) {
      case LOADING:
        a.update(delta);
        // The menu is shown at once without a fade-out, because postConstruct sets the overlay to
        // fully black and fades it in.
        if (a.done) {
          newScreen = MENU;
          screen = MENU;
          initializationDone = true;
          postConstruct();
        }
        break;
      case GAME:
        if (!skipUpdate) game.update(delta);
        game.draw();
        break;
      case MENU:
        if (!skipUpdate) menu.update(delta);
        menu.draw();
        break;
      case SHOP:
        break;
    }
    // Drawn after the screen so the black overlay covers it.
    if (transitionAlpha > 0) drawTransitionOverlay();
  }

  void drawTransitionOverlay() {
    // Resets the projection so the overlay fills the 800x480 area whatever matrix the screen drew
    // with.
    b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
    b.begin();
    b.setColor(1, 1, 1, transitionAlpha);
    b.draw(a.blackR, 0, 0, 800, 480);
    b.end();
  }

  /**
   * Scores shorter than five characters come back unchanged; longer ones get a dot every three
   * digits from the right, so 1234567 takes dots at index 4 and then 1, giving 1.234.567.
   */
  public String convertScore(int score) {
    if (Integer.toString(score).length() < 5) return Integer.toString(score);
    StringBuilder builder = new StringBuilder(Integer.toString(score));
    for (int i = builder.length() - 3; i > 0; i -= 3) {
      builder.insert(i, ".");
    }
    return builder.toString();
  }

  /**
   * GAME_FROM_VICTORY resets the player size and resumes GAME without loading a level; other
   * targets load their screen.
   */
  void setNewScreen() {
    if (screen != newScreen) {
      if (REDIRECTS_ACTIVE && newScreen == GAME_FROM_VICTORY) {
        player.setSize(1);
        screen = GAME;
        return;
      }
      screen = newScreen;
      switch (newScreen) {
        case GAME:
          game.loadLevel(menu.levelToLoad);
          break;
        case MENU:
          menu.load();
          break;
        case SHOP:
          break;
      }
    }
  }

  /**
   * Runs at full black, before screen is swapped, so it disposes the screen being left.
   */
  void disposeLastScreen() {
    switch (screen) {
      case MENU:
        menu.dispose();
        break;
      case SHOP:
        break;
    }
  }

  /**
   * Alpha moves 2 per second, so each fade lasts half a second. Reaching the target clamps alpha
   * exactly to it, which lets the equality test below hold at 1.
   */
  void updateTransitions(float delta) {
    if (transitionAlpha < transitionTarAlpha) {
      transitionAlpha += 2f * delta;
      if (transitionAlpha >= transitionTarAlpha) {
        transitionAlpha = transitionTarAlpha;
        disposeLastScreen();
        showInterstitial();
      }
    } else if (transitionAlpha > transitionTarAlpha) {
      transitionAlpha -= 2f * delta;
      if (transitionAlpha <= transitionTarAlpha) {
        transitionAlpha = transitionTarAlpha;
      }
    }
    // Once the swap sets the target to 0, alpha starts dropping the next frame, so the swap runs
    // only once per change.
    if (transitionAlpha == 1) {
      blackTimer += delta;
      if (blackTimer >= 0.1f) {
        setNewScreen();
        transitionTarAlpha = 0;
      }
    }
  }

  public void chgScreen(int newScreen) {
    this.newScreen = newScreen;
    blackTimer = 0;
    transitionTarAlpha = 1;
  }

  /**
   * Scores are loaded and the player built before game and menu run their own postConstruct.
   */
  public void postConstruct() {
    loadScores();
    player = new Player(this);
    game.postConstruct();
    menu.postConstruct();
    transitionAlpha = 1;
    transitionTarAlpha = 0;
    gameLoaded = true;
  }

  @Override
  public void resize(int width, int height) {
  }

  @Override
  public void resume() {
    Gdx.input.setCatchBackKey(true);
    Gdx.input.setCatchMenuKey(true);
  }

  @Override
  public void pause() {
    // Before postConstruct the player is still null, so nothing is saved.
    if (gameLoaded) {
      saveScores();
      menu.saveData();
      prefs.flush();
    }
  }

  /**
   * Saves the score, four power-up slots and the bullet count, then flushes.
   */
  void saveScores() {
    prefs.putInteger("score", game.score);
    for (int i = 0; i < 4; i++) {
      prefs.putInteger("powerUp" + i, game.savedPowerUp[i]);
    }
    prefs.putInteger("bullets", player.bullets);
    prefs.flush();
  }

  void loadScores() {
    // A missing key reads as 0.
    game.score = prefs.getInteger("score");
    game.scoreString = convertScore(game.score);
    for (int i = 0; i < 4; i++) game.savedPowerUp[i] = prefs.getInteger("powerUp" + i, 0);
  }

  /**
   * Read straight from preferences, so it is 0 until bullets have been saved.
   */
  public int getBullets() {
    return prefs.getInteger("bullets", 0);
    
  }


  @Override
  public void dispose() {
    if (a != null) a.dispose();
    if (b != null) b.dispose();
    if (debug != null) debug.dispose();
  }

  public void log(String log) {
  }

  public void skipUpdate(boolean skip) {
    skipUpdate = skip;
  }

  public void setNotif(String title, String body, float time) {
  }
}
