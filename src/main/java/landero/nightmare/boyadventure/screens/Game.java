/*
 * Runs one level of a tile-map platformer: it loads the map and its object layers, steps every
 * entity each frame, steers the camera, and draws the world, the HUD, the victory screen and the
 * save-me screen. Main supplies the sprite batch, assets, camera handler and per-frame touch
 * state, which update copies before doing anything else. loadLevel reads the map layers and theme
 * textures and then calls reset, which rebuilds the objects array from the "objects" and "enemies"
 * layers and places the player and camera. Entities are built with a reference to this Game, whose
 * public methods handle scoring, sounds, tile removal, screen rumble and power-up counts. The
 * Transition overlay calls transitionDone when a transition finishes, which loads the next level
 * or fully resets the current one. postConstruct must run before the first loadLevel, because it
 * takes the player from Main and builds the victory skeleton.
 */
package landero.nightmare.boyadventure.screens;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import java.util.Random;

import landero.nightmare.boyadventure.Main;
import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.blueprints.HorizontalEnemy;
import landero.nightmare.boyadventure.entities.Canon;
import landero.nightmare.boyadventure.entities.Coin;
import landero.nightmare.boyadventure.entities.CoinBox;
import landero.nightmare.boyadventure.entities.Crate;
import landero.nightmare.boyadventure.entities.Evil;
import landero.nightmare.boyadventure.entities.Flying;
import landero.nightmare.boyadventure.entities.Froggie;
import landero.nightmare.boyadventure.entities.Lava;
import landero.nightmare.boyadventure.entities.Piranha;
import landero.nightmare.boyadventure.entities.Platform;
import landero.nightmare.boyadventure.entities.Player;
import landero.nightmare.boyadventure.entities.RandomBox;
import landero.nightmare.boyadventure.entities.TileScatter;
import landero.nightmare.boyadventure.entities.Toast;
import landero.nightmare.boyadventure.entities.Trap;
import landero.nightmare.boyadventure.entities.Turtle;
import landero.nightmare.boyadventure.interfaces.TransitionListener;
import landero.nightmare.boyadventure.utils.Assets;
import landero.nightmare.boyadventure.utils.CamHandler;
import landero.nightmare.boyadventure.utils.FloatingText;
import landero.nightmare.boyadventure.utils.RemovedTile;
import landero.nightmare.boyadventure.utils.TiledHelper;
import landero.nightmare.boyadventure.utils.Transition;
import landero.nightmare.boyadventure.utils.Tweenable;

public class Game implements TransitionListener
{
	public static final boolean START_MENU = true;
	public static final int LEVEL_TO_PLAY = 0;
	public static boolean INVINCIBLE = false;
	/**
	 * When true, draw finishes with debug shapes: the next-button circle on the victory screen,
	 * otherwise the player's and each object's boxes.
	 */
	public static boolean DEBUG_MODE = false;
	/**
	 * Level themes; the value is both levelType and the index into MUSIC_BY_LEVEL_TYPE.
	 */
	public static final int GRASS = 0;
	public static final int DESERT = 1;
	public static final int DUNGEON = 2;
	public static final int ICE = 3;
	public static final int SCATTER_FRG = 3;
	/**
	 * Indexed by levelType (0 to 3) in loadLevel to pick the track passed to loadMusic.
	 */
	public static final int[] MUSIC_BY_LEVEL_TYPE = new int[] { 1, 2, 3, 4 };
	
	/**
	 * Transition types handed to overlay.start and returned in transitionDone, where RESTART and
	 * VICTORY_NEXT have cases.
	 */
	public static final int RESTART = 0;
	public static final int VICTORY_NEXT = 1;
	public static final int VICTORY_MENU = 2;
	
	/**
	 * Indices into buttonAlpha and buttonTarAlpha for the five on-screen controls.
	 */
	public static final int B_LEFT = 0;
	public static final int B_RIGHT = 1;
	public static final int B_DOWN = 2;
	public static final int B_UP = 3;
	public static final int B_ATK = 4;
	Random gen = new Random();
	/**
	 * Decides whether the camera target leads the player by 50 pixels to the right or to the left.
	 */
	public boolean lastMovedRight = true;
	public int level, levelType;
	public boolean victoryScreen, ratedApp;
	/**
	 * Current and target opacity per control; updateButtonAlpha moves each current value toward
	 * its target every frame, and this class only reads the targets.
	 */
	public float[] buttonAlpha = new float[5];
	public float[] buttonTarAlpha = new float[5];
	/**
	 * Copies of Main's touch flags and touch position, refreshed at the start of update so the
	 * whole frame sees one input state.
	 */
	boolean justTouched;
	boolean isTouched;
	float x, y;
	public int score;
	public String scoreString;
	
	public int starsCollected;
	boolean started;
	float instrAlpha;
	float bg, bg2;
	float waterXOffset, waterYOffset, waterAccum, waterDeg;
	public float gameTime;
	public float fallSpd;
	float time, delta;
	/**
	 * Seconds left on the red edge flash; update lowers it every frame and draw uses it directly
	 * as alpha, so a value of 1 fades out over one second.
	 */
	public float redOverlayT;
	float gameOverT;
	float victoryAlpha;
	boolean instructions;
	
	Circle playCirc = new Circle(328, 247, 50);
	Circle closeCirc = new Circle(140, 247, 50);
	Circle exitCirc = new Circle(443, 632, 34);
	/**
	 * Hit areas for the on-screen controls in 800x480 HUD space; the constructor gives them their
	 * centres and radii.
	 */
	public Circle leftCirc = new Circle(), rightCirc = new Circle(), upCirc = new Circle(), downCirc = new Circle(), shootCirc = new Circle();
	/**
	 * One 50x50 icon rectangle per power-up type, placed by getPowerUp and reset so owned types
	 * sit at x 20 and stack downward.
	 */
	public Rectangle[] powerUpBtnRect = new Rectangle[4];
	/**
	 * Level numbers for each theme. loadLevel tests them in the order grass, dungeon, ice, desert,
	 * and a level in none of them keeps the previous levelType and platform textures.
	 */
	int[] grassLevel = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
	int[] desertLevel = new int[] { 8, 9, 10, 11, 12, 13, 14, 15 };
	int[] dungeonLevel = new int[] { 16, 17, 18, 19, 20, 21, 22, 23 };
	int[] iceLevel = new int[] { 24, 25, 26, 27, 28, 29, 30, 31 };
	
	public Player player;
	public TextureRegion coinBoxDepletedR; //tiledmap stuff
	/**
	 * Each array holds nine 23x23 pieces. Index k is the piece at column k % 3 and row k / 3
	 * counted from the bottom, the same order destroyBlock uses to place them.
	 */
	public TextureRegion[] boxScatterR = new TextureRegion[9], weakScatterR = new TextureRegion[9]; //tiledmap stuff - TextureRegion for box scatter animation
	/**
	 * Every live entity of the level. update removes an entry once its active flag is false, and
	 * draw chooses a layer for it by its drawOrder.
	 */
	public Array<DynamicObject> objects = new Array<DynamicObject>();
	TextureRegion[] platformTextureR = new TextureRegion[4]; //tiledmap - platform textures for the current level type
	ParticleEffectPool fxPool;
	
	Vector3 mouse = new Vector3();
	/**
	 * Victory-screen buttons, radius 39. updateVictoryScreen moves their centres onto skeleton
	 * bones every frame.
	 */
	Circle nextCircle = new Circle(0,0, 39), menuCircle = new Circle(0,0, 39), restartCircle = new Circle(0,0, 39);
	Rectangle fbRect = new Rectangle(0, 0, 261, 53), coinSaveRect = new Rectangle(178.36f, 133.87f, 230, 83), movieSaveRect = new Rectangle(448.49f, 133.87f, 168, 83); //share button on the victory screen, coin and video buttons on the save-me screen
	/**
	 * Accept and deny areas of the rate prompt; they take touches only while showRatePrompt is
	 * set.
	 */
	Circle rateAcceptCirc = new Circle(400, 139, 80), rateDenyCirc = new Circle(553, 326, 40);
	/**
	 * Floating labels, dropped in update once their alpha reaches 0.
	 */
	Array<FloatingText> texts = new Array<FloatingText>();
	/**
	 * Tiles taken out of the world layer since the last reset, kept so reset(true) can put them
	 * back.
	 */
	Array<RemovedTile> removedTiles = new Array<RemovedTile>();
	public Main m;
	public SpriteBatch b;
	public Assets a;
	public CamHandler camHandler; //tiledmap
	MapLayer objectLayer, enemiesLayer; //tiledmap layers
	/**
	 * victoryTween's x runs from 0 to 1 and slides the victory skeleton into place; iconTween is
	 * restarted from 0 in levelCompleted.
	 */
	Tweenable iconTween;
	Tweenable victoryTween;
	public Transition overlay;
	
	public TiledMapTileLayer mapLayer, waterLayer, grassLayer, backgroundLayer, undergroundLayer; //tiledmap layers
	OrthogonalTiledMapRenderer mapRenderer; //tiledmap
	public TiledHelper th;
	public ShapeRenderer debug;
	private ShapeRenderer shapeRen;
	/**
	 * Per-type counts for the 4 power-ups: gained in the current level and carried over.
	 * levelCompleted moves gained into saved, and a full restart zeroes gained.
	 */
	public int[] powerUpGained;
	public int[] savedPowerUp;
	
	/**
	 * Takes the shared batch, assets and camera from Main and registers itself with the overlay so
	 * it hears when transitions finish. The player and victory skeleton are assigned later in
	 * postConstruct.
	 */
	public Game(Main m)
	{
		this.m = m;
		b = m.b;
		a = m.a;
		camHandler = m.camHandler;
		iconTween = new Tweenable();
		victoryTween = new Tweenable();
		
		overlay = new Transition(m);
		overlay.setSpeed(2.0f);
		overlay.setBlackoutTime(0.1f);
		overlay.addListener(this);
		
		th = new TiledHelper();
		
		//buttons for player to touch on-screen
		leftCirc.set(80, 50, 70);
		// The right arrow sits 150 pixels right of the left arrow, and up 150 right of down, all
		// radius 70 along the bottom edge.
		rightCirc.set(leftCirc.x + 150, 50, 70);
		downCirc.set(580, 50, 70);
		upCirc.set(downCirc.x + 150, 50, 70);
		shootCirc.set(740, 180, 60);
		debug = m.debug;
		// debug and shapeRen both point at Main's single ShapeRenderer.
		shapeRen = m.debug;
		
		powerUpGained = new int[4];
		savedPowerUp = new int[4];
		for(int i = 0; i < powerUpBtnRect.length; i++)
		{
			powerUpBtnRect[i] = new Rectangle(0, 0, 50, 50);
		}
	}
	
	
	//Our Methods
	public void getPowerUp(int type, boolean inLevel)
	{
		// With inLevel true one power-up of the type is added to this level's count; otherwise one
		// is spent, drawn from this level's count before the saved count.
		if(inLevel) powerUpGained[type]++; //A power up has just been obtained
		else
		{
			if(powerUpGained[type] > 0) powerUpGained[type]--; //Use one gained in this level first
			else savedPowerUp[type]--; //Otherwise use a saved one
				
		}
		// All four icons are placed again, because gaining or spending one can change which icons
		// show and therefore the y of every icon below it.
		for(int i = 0; i < 4; i++) //For every power up...
		{
			powerUpBtnRect[i].setPosition((powerUpGained[i] + savedPowerUp[i] > 0) ? 20 : 100, posY(i)); //X is 20 if you have that power up, otherwise 100
		}
	}
	
	/**
	 * Returns the icon y for a type as 350 minus 70 for each lower-numbered type the player owns.
	 * Example: owning only types 0 and 2 puts type 2 at 350 - 70 = 280 and type 3 at 350 - 70 - 70
	 * = 210.
	 */
	float posY(int type)
	{
		float[] addY = new float[4]; //Each available power up above this one moves the icon down by 70
		for(int i = 0; i < type; i++)
		{
			addY[i] = (powerUpGained[i] + savedPowerUp[i] > 0) ? 70 : 0;
		}
		return 350 - addY[0] - addY[1] - addY[2]; 
		}
		
	public HorizontalEnemy enemyCollision() //Returns the first solid horizontal enemy overlapping the player
	{
		for(DynamicObject o: objects)
		{
			if(o instanceof HorizontalEnemy)
			{
				Rectangle pRect = player.boundingBox;
				HorizontalEnemy e = (HorizontalEnemy)o;
				// A non-solid enemy never counts, even when overlapping; with several overlaps the
				// earliest in objects wins, and null means none.
				if(Intersector.overlaps(pRect, e.boundingBox) && e.solid)
				{
					return e;
				}
			}
		}
		return null;
	}
	
	/**
	 * Saves the tile before clearing the cell so reset(true) can restore it. The world layer must
	 * have a cell at (x, y).
	 */
	public void removeTile(int x, int y)
	{
		removedTiles.add(new RemovedTile(x, y, mapLayer.getCell(x, y).getTile()));
		mapLayer.getCell(x, y).setTile(null);
	}
	
	public void destroyBlock(int cellX, int cellY, TextureRegion[] boxTexture, float yVel) //Spawns all the smaller subtiles of the box after being destroyed
	{
		removeTile(cellX, cellY);
		int count = 0;
		for(int row = 0; row < 3; row++)
		{
			for(int col = 0; col < 3; col++)
			{
				// Pieces are spaced 23 pixels apart in a 3x3 grid that starts at the cell's
				// bottom-left world corner; count becomes the piece's index into boxTexture.
				objects.add(new TileScatter(this, count, col * 23 + cellX * mapLayer.getTileWidth(), row * 23 + cellY * mapLayer.getTileHeight(), boxTexture, yVel));
				count++;
			}
		}
	}
	
	/**
	 * Linear scan; returns true on the first match and false for an empty array.
	 */
	boolean arrayContainsValue(int[] array, int value)
	{
		for(int i = 0; i < array.length; i++)
		{
			if(array[i] == value) return true;
		}
		return false;
	}
	
	
	//General Methods
	public void postConstruct() //to get access to assets' loaded objects
	{
		// Must run before loadLevel and reset, both of which use player.
		this.player = m.player;
		
		// The skeleton is fixed at x 400; draw changes its y each frame from victoryTween.
		victorySkel = new Skeleton(a.victoryData);
		victorySkel.setX(400);
		victorySkel.setY(280);
		victoryState = new AnimationState(new AnimationStateData(a.victoryData));
	}
	
	
	public void loadLevel(int level) //tiledmap stuff - to load in the game play
	{
		this.level = level;
		// The return value of a.loadLevel replaces the requested number, and everything below,
		// including the theme checks, uses it.
		this.level = a.loadLevel(level);
		
		player.handleMultiTouch();
		
		// A single renderer is kept across levels; later loads only swap in the new map.
		if(mapRenderer == null) mapRenderer = new OrthogonalTiledMapRenderer(a.map);
		else mapRenderer.setMap(a.map);
		
		//get the layers of the map
		mapLayer = (TiledMapTileLayer)a.map.getLayers().get("world");
		// Only the world, objects and enemies layers are used without null checks; water, grass,
		// background and underground may be missing from a map.
		waterLayer = (TiledMapTileLayer)a.map.getLayers().get("water");
		grassLayer = (TiledMapTileLayer)a.map.getLayers().get("grass");
		backgroundLayer = (TiledMapTileLayer)a.map.getLayers().get("background");
		undergroundLayer = (TiledMapTileLayer)a.map.getLayers().get("underground");
		objectLayer = a.map.getLayers().get("objects");
		enemiesLayer = a.map.getLayers().get("enemies");
		
		//set the layer opacity
		mapLayer.setOpacity(1);
		if(waterLayer != null) waterLayer.setOpacity(1);
		if(grassLayer != null) grassLayer.setOpacity(1); 
		if(backgroundLayer != null) backgroundLayer.setOpacity(0.3f);
		th.setMapLayer(mapLayer); //Hand the world layer to the tiled helper
			
		this.coinBoxDepletedR = this.a.map.getTileSets().getTile(21).getTextureRegion();
		
		// The theme decides which four tiles each Platform gets. The dungeon uses four separate
		// ids, while the other themes use four consecutive ids.
		if(arrayContainsValue(this.grassLevel, this.level))//If its grass level
		{
			this.levelType = GRASS;
			for(int i = 0; i < 4; i++)
			{
				this.platformTextureR[i] = this.a.map.getTileSets().getTile(25 + i).getTextureRegion();
			}
		}
		
		else if(arrayContainsValue(this.dungeonLevel, this.level)) //If its a dungeon level
		{
			this.levelType = DUNGEON;
			this.platformTextureR[0] = this.a.map.getTileSets().getTile(45).getTextureRegion();
			this.platformTextureR[1] = this.a.map.getTileSets().getTile(15).getTextureRegion();
			this.platformTextureR[2] = this.a.map.getTileSets().getTile(23).getTextureRegion();
			this.platformTextureR[3] = this.a.map.getTileSets().getTile(16).getTextureRegion();
		}
		
		else if(arrayContainsValue(this.iceLevel, this.level)) //If its an ice level
		{
			this.levelType = ICE;
			for(int i = 0; i < 4; i++)
			{
				this.platformTextureR[i] = this.a.map.getTileSets().getTile(50 + i).getTextureRegion();
			}
		}
		
		else if(arrayContainsValue(this.desertLevel, this.level)) //If its a desert level
		{
			this.levelType = DESERT;
			for(int i = 0; i < 4; i++)
			{
				this.platformTextureR[i] = this.a.map.getTileSets().getTile(56 + i).getTextureRegion();
			}
		}
		
		//setting tile properties 
		putTile(167, "blocked", "");
		// Properties are written onto the tileset tile, so every cell showing that tile shares
		// them; tiles 170 to 175 get a second key besides blocked.
		putTile(168, "blocked", "");
		putTile(169, "blocked", "");
		putTile(170, "blocked", "");
		putTile(170, "destructible", "");
		putTile(171, "blocked", "");
		putTile(171, "destructible", "");
		putTile(172, "blocked", "");
		putTile(172, "destructible", "");
		putTile(173, "blocked", "");
		putTile(173, "weak", "");
		putTile(174, "blocked", "");
		putTile(174, "weak", "");
		putTile(175, "blocked", "");
		putTile(175, "weak", "");

		//pieces of the destructible box for the scatter animation
		TextureRegion t = a.map.getTileSets().getTile(19).getTextureRegion(); //Grass tile
		// The theme picks the tile that is cut into scatter pieces; grass keeps the default tile.
		if(this.levelType == DESERT) t = a.map.getTileSets().getTile(170).getTextureRegion(); //Desert tile
		else if(this.levelType == DUNGEON) t = a.map.getTileSets().getTile(171).getTextureRegion(); //Dungeon tile
		else if(levelType == ICE) t = a.map.getTileSets().getTile(172).getTextureRegion(); //Ice tile
		int count = 0;
		
		// Rows run from 2 down to 0 because texture-region y grows downward, so the tile's bottom
		// strip becomes pieces 0 to 2, matching destroyBlock's bottom-up placement.
		for(int row = 2; row >= 0; row--)
		{
			for(int col = 0; col < 3; col++)
			{
				this.boxScatterR[count] = new TextureRegion(t, col * 23, row * 23, 23, 23);
				count++;
			}
		}
		count = 0;
		//pieces of the weak block for the scatter animation
		t = a.map.getTileSets().getTile(22).getTextureRegion();
		if(levelType == DESERT) t = a.map.getTileSets().getTile(173).getTextureRegion(); //Desert tile
		else if(levelType == DUNGEON) t = a.map.getTileSets().getTile(174).getTextureRegion(); //Dungeon tile
		else if(levelType == ICE) t = a.map.getTileSets().getTile(175).getTextureRegion(); //Ice tile
		
		for(int row = 2; row >= 0; row--)
		{
			for(int col = 0; col < 3; col++)
			{
				this.weakScatterR[count] = new TextureRegion(t, col * 23, row * 23, 23, 23);
				count++;
			}
		}
		a.loadMusic(MUSIC_BY_LEVEL_TYPE[levelType]);
		m.MUSIC_VOLUME = 0.5f;
		
		// reset(false) keeps this level's power-up counts and skips restoring tiles; only a full
		// restart does those.
		reset(false);
	} 
	/**
	 * Adds the property to the shared tileset tile with this id, not to one cell.
	 */
	void putTile(int id, String propName, Object value) //tiledmap stuff
	{
		TiledMapTile tile = a.map.getTileSets().getTile(id);
		MapProperties prop = tile.getProperties();
		prop.put(propName, value);
	}
	
	/**
	 * Lays coins on a 70-pixel grid centred in each cell. A 210x70 area gives coins at x+35, x+105
	 * and x+175, all at y+35. Because the bounds are float divisions, a 100-wide area gives two
	 * columns (0 and 1 are both below 1.43).
	 */
	void createCoins(Rectangle rect)
	{
		for(int y = 0; y < rect.height / 70; y++) //one coin per 70 pixels of the area
		{
			for(int x = 0; x < rect.width / 70; x++) //add 35 to put the coins in the middle of each cell
			{
				objects.add(new Coin(this, rect.x + 35 + (x * 70), rect.y + 35 + (y * 70)));
			}
		}
	}
	
	public void reset(boolean fullRestart) //Rebuilds the level objects from the tiled map
	{
		victoryScreen = false;
		victoryAlpha = 0;
		victoryTween.setX(0);
		redOverlayT = 0;
		starsCollected = 0;
		time = 0;
		rumbleT = 0;
		
		// Every entity is rebuilt from the map layers, so coins and enemies removed earlier come
		// back.
		objects.clear();
		int i;
		if(fullRestart) //Full restart: drop the power ups gained in this level and restore removed tiles
		{
			for(i = 0; i < 4; i++) powerUpGained[i] = 0;
			player.state.clearTracks(); //clears the player's animation tracks
			// Restoration runs before removedTiles is cleared below; otherwise the broken tiles
			// would be lost.
			for(RemovedTile t: removedTiles) mapLayer.getCell(t.tileX, t.tileY).setTile(t.tile); 
			m.MUSIC_VOLUME = 0.5f;
		}
		
		// Cleared in both modes, so after reset(false) earlier removals can no longer be restored.
		removedTiles.clear();
		
		for(MapObject obj: objectLayer.getObjects())
		{
			if(obj instanceof RectangleMapObject)
			{
				// Objects are matched by exact Tiled name, and any unmatched name is skipped.
				if(obj.getName().equals("spawn"))
				{
					if(obj.getProperties().containsKey("type") && obj.getProperties().get("type").equals("player"))
					{
						Rectangle r = ((RectangleMapObject) obj).getRectangle(); //gets the tiledmap object information and sets it to rectangle r
						// The player box is 40x55, with its left edge 27.5 pixels left of the
						// spawn rectangle's centre and its bottom on the spawn's bottom. For r.x
						// 100 and width 70 the box starts at x 107.5.
						player.boundingBox.set(r.x + r.width / 2 - 27.5f, r.y, 40, 55);
					}
				}
				
				else if(obj.getName().equals("platform"))
				{
					objects.add(new Platform(this, obj, platformTextureR));
				}
				
				else if(obj.getName().equals("spring"))
				{
					objects.add(new Toast(this, obj));	
				}
				
				else if(obj.getName().equals("coinBox"))
				{
					objects.add(new CoinBox(this, obj));
				}
				
				else if(obj.getName().equals("coins"))
				{
					Rectangle r = ((RectangleMapObject) obj).getRectangle();
					createCoins(r);
				}
				
				else if(obj.getName().equals("treasure"))
				{
					objects.add(new Crate(this, obj));
				}
				
				else if(obj.getName().equals("randomBox"))
				{
					objects.add(new RandomBox(this, obj));
				}
			}
		}
		
		// Enemy objects are matched by name the same way as the objects layer; any other name adds
		// nothing.
		for(MapObject obj: enemiesLayer.getObjects())
		{
			if(obj instanceof RectangleMapObject)
			{
				if(obj.getName().equals("snail"))
				{
					objects.add(new Turtle(this, obj));
				}

				else if(obj.getName().equals("fish"))
				{
					objects.add(new Piranha(this, obj));
				}
				
				else if(obj.getName().equals("worm"))
				{
					objects.add(new Trap(this, obj));
				}
				
				else if(obj.getName().equals("barnacle"))
				{
					objects.add(new Canon(this, obj));
				}
				
				else if(obj.getName().equals("fireball"))
				{
					objects.add(new Lava(this, obj));
				}
				
				else if(obj.getName().equals("fly"))
				{
					objects.add(new Flying(this, obj));
				}
				
				else if(obj.getName().equals("mouse"))
				{
					objects.add(new Froggie(this, obj));
				}
				
				else if(obj.getName().equals("ghost"))
				{
					objects.add(new Evil(this, obj));
				}
			}
		}
		waterXOffset = 0;
		
		// Icons are placed again because a full restart may have zeroed the gained counts.
		for(i = 0; i < 4; i++)
		{
			powerUpBtnRect[i].setPosition((powerUpGained[i] + savedPowerUp[i] > 0) ? 20 : 100, posY(i)); //if powerup gained/saved is more than 0, the x position is 20.f
		}
		player.reset(); //resets players methods
		// The camera gets the same target camUpdate computes: 50 pixels ahead of the player's
		// centre on the last-moved side and 40 above the box bottom.
		camHandler.setValues((lastMovedRight ? 50 : - 50) + (player.boundingBox.width / 2 + player.boundingBox.x), player.boundingBox.y + 40, 1);
		// Camera limits span the whole map in pixels, the size in tiles times the tile size.
		camHandler.setScreenLimits(0, mapLayer.getWidth() * mapLayer.getTileWidth(), 0, mapLayer.getHeight() * mapLayer.getTileHeight());
		// resetBg reads the camera position, so it runs after the camera values are set.
		resetBg();
	}
	
	void animateFluids() //animating water
	{
		// Horizontal drift runs at up to 40 pixels per second in whole-pixel steps. waterAccum
		// gathers the fractions, each full unit moves the offset 1 pixel, and at most one step
		// happens per frame; the offset wraps at 70.
		waterAccum += delta * 40;
		if(waterAccum >= 1)
		{
			waterAccum--;
			waterXOffset += 1;
			if(waterXOffset >= 70) waterXOffset -= 70; //When it reaches this value it replays the animation
		}
		
		waterDeg += delta * 160; //water bobs up and down by a sine wave
		// The vertical offset swings between -6 and 0 pixels, rounded, and completes one cycle
		// every 2.25 seconds (360 / 160).
		waterYOffset = MathUtils.round(3.f * MathUtils.sinDeg(waterDeg) - 3);
		
		// Cells showing the same tileset tile share one tile object, so they all receive the same
		// offsets.
		for(int y = 0; y < waterLayer.getHeight(); y++)
		{
			for(int x = 0; x < waterLayer.getWidth(); x++)
			{
				TiledMapTileLayer.Cell cell = waterLayer.getCell(x, y);
				if(cell != null && cell.getTile() != null)
				{
					cell.getTile().setOffsetX(waterXOffset);
					cell.getTile().setOffsetY(waterYOffset);
				}
			}
		}
	}
	
	//ALL OF COIN BOX EFFECTS
	float coinBoxVelocity, coinBoxOffsetY;
	
	//UPDATE METHODS
	public void update(float delta) //Update methods
	{
		// Input is copied from Main first so every step this frame sees one touch state.
		this.delta = delta;
		this.x = m.x;
		this.y = m.y;
		this.justTouched = m.justTouched;
		this.isTouched = m.isTouched;
		updateButtonAlpha();
		overlay.update(delta);
		// The value goes below zero freely; draw shows the flash only while it is above zero.
		redOverlayT -= delta;
		// The player is frozen on the victory screen, but the victory logic below still runs.
		if(!victoryScreen) player.update(delta);
		updateVictoryScreen();
		// Entities, floating texts, water and camera all freeze while the player is dead or the
		// victory screen is showing.
		if(player.alive && !victoryScreen)
		{
			if(waterLayer != null) animateFluids();
			int i;

			DynamicObject o;
			for(i = objects.size -1; i >= 0; i--) //go backwards so that items can be removed while iterating
			{
				o = objects.get(i);		
				// An object can mark itself inactive during its own update, and is removed in the
				// same pass.
				o.update(delta);
				if(!o.active) objects.removeIndex(i);
			}
			FloatingText t;
			for(i = texts.size -1; i >= 0; i--)
			{
				t =  texts.get(i);
				t.update(delta);
				if(t.alpha <= 0) texts.removeIndex(i);
			}
			
			camUpdate(); //Updates the position of the camera
		}
		// Runs on each frame the player is dead with lives left.
		if(!player.alive && player.lives > 0)
		{
			player.returnGame();
		}
	}
	
	void camUpdate()
	{
		// The target leads the player's centre by 50 pixels on the side of the last move and sits
		// 40 above the box bottom.
		float nX = (lastMovedRight ? 50 : -50) + (player.boundingBox.width / 2 + player.boundingBox.x);
		float nY = player.boundingBox.y + 40;
		if(rumbleT > 0) //makes the screen shake while rumbling, fading out over time
		{
			// Shake strength falls linearly with the time left. Power 10 over 0.5 s gives offsets
			// up to ±10 at the start and up to ±5 after 0.25 s.
			float rPower = rumblePower * (rumbleT / totalRumbleT);
			float xRumble = (gen.nextFloat() - 0.5f) * 2 * rPower; //Random between -1 and 1 multiplied by the rumbling power
			float yRumble = (gen.nextFloat() - 0.5f) * 2 * rPower; //Random between -1 and 1 multiplied by the rumbling power
			
			camHandler.setTarget(nX + xRumble, nY + yRumble, 1); 
			camHandler.update();
			rumbleT -= delta;
		}
		else //Otherwise the camera moves normally
		{
			camHandler.setTarget(nX, nY, 1);
			camHandler.update();
		}
	}
	
	//Makes the screen shake for a short amount of time
	private float rumbleT, totalRumbleT, rumblePower;
	/**
	 * A new rumble replaces the current one only if it lasts at least as long as the time still
	 * left. With 0.3 s remaining, a 0.2 s request is ignored, while 0.4 s restarts the shake with
	 * the new power.
	 */
	public void rumbleScreen(float time, float power)
	{
		if(time >= rumbleT) //So that it will rumble the longest
		{
			rumblePower = power;
			totalRumbleT = time;
			rumbleT = totalRumbleT;
		}
	}
	
	
	Skeleton victorySkel;
	AnimationState victoryState;
	boolean showRatePrompt;
	
	void updateVictoryScreen() //Handles the victory screen and the save-me screen
	{
		if(victoryScreen) //If the character is on the victory screen
		{
			if(victoryAlpha < 1) //Fade in the victory screen
			{
				// Fades in over one second; the rate-prompt check runs only on the frame alpha
				// reaches 1.
				victoryAlpha += delta;
				if(victoryAlpha >= 1)
				{
					victoryAlpha = 1;
					// The prompt follows levels 2, 5, 7, 10 and 15 and any level above 18, unless
					// ratedApp is set; only the accept button sets it.
					if(this.level == 2 || this.level == 5 || this.level == 7 || this.level == 10 || this.level == 15) //Levels for rate prompt
					{
						if(!ratedApp)
						{
							this.showRatePrompt = true;
						}
					}
					else if(this.level > 18 && !ratedApp) this.showRatePrompt = true;
				}
			}
			// Touches are ignored until the fade finishes. While the prompt is up only its two
			// buttons respond, so the victory buttons can't be pressed through it.
			if(this.justTouched && victoryAlpha >= 1)
			{
				if(this.showRatePrompt)
				{
					if(this.rateAcceptCirc.contains(this.x, this.y))
					{
						this.showRatePrompt = false;
						this.ratedApp = true;
						this.m.communicator.openURL("market://details?id=landero.nightmare.boyadventure");
					}
					else if(this.rateDenyCirc.contains(this.x, this.y))
					{
						this.showRatePrompt = false;
					}
				}
				
				else if(nextCircle.contains(x, y) && level < 31) //31 is the last level
				{
					this.overlay.start(VICTORY_NEXT);
					this.m.install = false;
				}
				else if(restartCircle.contains(this.x, this.y)) //Clicked the restart button
				{
					this.overlay.start(RESTART);
					this.m.install = false;
				}
				else if(menuCircle.contains(this.x, this.y)) //Clicked menu button
				{
					// The menu button changes screen at once, without the overlay transition.
					this.m.chgScreen(Main.MENU);
					this.m.MUSIC_VOLUME = 0.5f;
					this.m.install = true;
				}
				else if(this.fbRect.contains(x, y)) //If you click the share button
				{
					this.m.communicator.share(this.scoreString);
				}
			}
			// Each hit area moves to its bone's position plus the skeleton's, so the buttons
			// follow the skeleton as it slides in; the share rectangle is centred on its bone.
			this.restartCircle.setPosition(victorySkel.findBone("B1").getX() + victorySkel.getX(), victorySkel.findBone("B1").getY() + victorySkel.getY());
			this.menuCircle.setPosition(victorySkel.findBone("B2").getX() + victorySkel.getX(), victorySkel.findBone("B2").getY() + victorySkel.getY());
			this.nextCircle.setPosition(victorySkel.findBone("B0").getX() + victorySkel.getX(), victorySkel.findBone("B0").getY() + victorySkel.getY());
			this.fbRect.setPosition(victorySkel.findBone("FB").getX() + victorySkel.getX() - this.fbRect.width / 2, victorySkel.findBone("FB").getY() + victorySkel.getY() - this.fbRect.height / 2);
		}
		
		else if(player.saveMe) //Once the save-me screen shows
		{
			// When the countdown runs out, saveMe is cleared and the restart transition starts, so
			// that branch runs only once.
			if(player.saveMeT > 0) player.saveMeT -= delta; 
			else //Time ran out: restart the level
			{
				player.saveMe = false;
				overlay.start(RESTART);
				m.install = false;
				m.showInterstitial();
			}
			if(justTouched)
			{
				if(coinSaveRect.contains(x, y))
				{
					// The cost rises with the level: level 3 costs 10000 + 3000 = 13000. With too
					// little score a dialog shows and the method returns.
					int amount = 10000 + level * 1000;
					if(score < amount)
					{
						m.communicator.showDialog("Whoops", "Not enough coin - Cost " + amount, "OK"); //Shows an alert when there is not enough coin
						return;
					}
					
					else 
					{
						// A negative amount makes addScore play the purchase sound and float the
						// cost above the player.
						addScore(player.boundingBox.x, player.boundingBox.y, -amount);
						player.giveLife(1); 
					}
				}
				else if(movieSaveRect.contains(x, y))
				{
					m.communicator.showRewardVideo(); 
				}
			}
		}
	}
	
	
	//SOUND
	public void playSound(Sound s, float volume) //So that any class can play a sound through the game
	{
		// Null sounds are skipped, and sounds play only while the menu's soundOn flag is set.
		if(s != null && m.menu.soundOn) //Only if sound is on
		{
			s.play(volume); //Starts playing sound regardless of what previous sound is playing
		}
	}
	
	//LEVEL
	public void levelCompleted()
	{
		// The victoryScreen guard makes repeat calls during one win do nothing.
		if(!victoryScreen)
		{
			victoryScreen = true;
			playSound(a.victoryS, 1);
			m.MUSIC_VOLUME = 0;
			// Only a better star count is stored, so the best result per level is kept.
			if(this.starsCollected > m.menu.starsCollected[level])
			{
				m.menu.starsCollected[level] = this.starsCollected;
			}
			for(int i = 0; i < 4; i++)
			{
				// Power-ups gained this level move into the saved counts and carry over.
				savedPowerUp[i] += powerUpGained[i];
				powerUpGained[i] = 0;
			}
			
			// The bounds check keeps the last level from unlocking past the end of the array.
			if(level + 1 < m.menu.levelUnlocked.length) m.menu.levelUnlocked[level + 1] = true;
			
			// victoryTween reaches 1 in one second with a bounce, and iconTween starts after a
			// two-second delay.
			Tween.to(victoryTween, 0, 1).target(1).ease(TweenEquations.easeOutBounce).start(m.tweenManager);
			iconTween.setX(0);
			Tween.to(iconTween, 0, 1).target(1).delay(2).ease(TweenEquations.easeOutBack).start(m.tweenManager);
			victorySkel.setSlotsToSetupPose();
			// Animation names are built from the star count: two stars plays action2 once and then
			// loops idle2.
			victoryState.setAnimation(0, "action" + starsCollected, false);
			victoryState.addAnimation(0, "idle" + starsCollected, true, 0);
			if(level == 31) victorySkel.findSlot("b0").getColor().a = 0.3f;
			else victorySkel.findSlot("b0").getColor().a = 1;
		}
	}
	
	void loadNextLevel()
	{
		// After level 31 the next level wraps to 0.
		int next = level + 1;
		if(next >= 32) next = 0;
		loadLevel(next);
	}
	
	//DRAW AND DRAW RELATED METHODS
	public void draw() //Main draw stuff
	{
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The background is drawn in world space through the game camera.
		b.setProjectionMatrix(camHandler.getCam().combined);
		b.setColor(1, 1, 1, 1);
		b.begin();
		updateGameBg();
		b.end();
		
		// setView reads the zoom when it works out which tiles are visible, so tiles a little past
		// the screen edges are included; zoom goes back to 1 right after.
		camHandler.getCam().zoom = 1.2f;
		mapRenderer.setView(camHandler.getCam());
		camHandler.getCam().zoom = 1;
		mapRenderer.getBatch().begin();
		if(undergroundLayer != null) mapRenderer.renderTileLayer(undergroundLayer);
		mapRenderer.getBatch().end();
		
		
		// Back-to-front order: background, underground, drawOrder -1 objects, player if in water,
		// water, world, grass, drawOrder 0 objects, player if not in water, texts, then HUD.
		// Objects with any other drawOrder are not drawn here.
		b.begin();
		for(DynamicObject o: objects)
		{
			if(o.drawOrder == -1) //Very back order
			{
				o.draw();
			}
		}
		b.end();
		
		if(player.inWater) //player drawn behind the water layer
		{
			b.begin();
			m.player.draw(player.boundingBox.x + player.boundingBox.width / 2, player.boundingBox.y + 21, delta);
			b.end();
		}
		
		mapRenderer.getBatch().begin();
		if(waterLayer != null) mapRenderer.renderTileLayer(waterLayer); //water before the world layer
		mapRenderer.renderTileLayer(mapLayer); //to draw the layer you want
		if(grassLayer != null) mapRenderer.renderTileLayer(grassLayer); //grass in front of the world layer
		mapRenderer.getBatch().end();
		
		b.begin(); //to draw character to the front of the map
		for(DynamicObject o: objects)
		{
			if(o.drawOrder == 0) //default draw order
			{
				o.draw();
			}
		}
		if(!player.inWater) m.player.draw(player.boundingBox.x + player.boundingBox.width / 2, player.boundingBox.y + 21, delta); //player drawn in front of the map when not in water
		for(FloatingText t: texts)
		{
			t.draw();
		}
		b.end();
		// Switches the batch to fixed 800x480 screen space for the HUD; the next frame resets it
		// from the camera at the top.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		
		b.begin();
		for(int i = 0; i < 4; i++) if(player.keyObtained[i]) b.draw(a.keyR[i], 800 - 50, 220 + i * 40); //Drawing the key if obtained
		b.setColor(1, 1, 1, 1);
		for(int i = 0; i < 4; i++)
		{
			if(powerUpGained[i] + savedPowerUp[i] > 0) //if gained or saved is more than 0
			{
				b.draw(a.powerUpBtnR[i], powerUpBtnRect[i].x, powerUpBtnRect[i].y);
				a.font.setColor(1, 1, 1, 1);
				a.font.getData().setScale(0.3f, 0.3f);
				// Shows the combined count of gained and saved, for example x3.
				a.font.draw(b, "x" + (powerUpGained[i] + savedPowerUp[i]), powerUpBtnRect[i].x + 25, powerUpBtnRect[i].y + 25, 50, Align.left, false);
			}
		}
		
		b.setColor(1, 1, 1, 1);
		
		//Region, x, y, width, height
		b.draw(a.coinBarR, 3.6f, 426.5f, a.getTextureWidth(a.coinBarR), a.getTextureHeight(a.coinBarR)); //Coin bar
		b.draw(a.starBarR, 169.5f, 426.5f, a.getTextureWidth(a.starBarR), a.getTextureHeight(a.starBarR)); //Stars collected
		a.font.setColor(1, 1, 1, 1);
		a.font.getData().setScale(0.45f, 0.45f);
		a.font.draw(b, scoreString, 47, 467, 396, Align.left, false);
		a.font.draw(b, Integer.toString(starsCollected), 237, 467, 10, Align.center, false);

		// The life bar and count share the player skeleton's alpha, so they fade along with the
		// player.
		b.setColor(1, 1, 1, player.skel.getColor().a); 
		
		b.draw(a.lifeBarR, 679.98f, 426.5f, a.getTextureWidth(a.lifeBarR), a.getTextureHeight(a.lifeBarR)); //Lives bar
		a.font.setColor(1, 1, 1, player.skel.getColor().a);
		a.font.draw(b, Integer.toString(player.lives), 737, 467, 56, Align.center, false);
		
		b.setColor(1, 1, 1, 1);
		
		b.draw(a.bulletBarR, 557, 426.5f, a.getTextureWidth(a.bulletBarR), a.getTextureHeight(a.bulletBarR));
		a.font.setColor(1, 1, 1, 1);
		a.font.draw(b, Integer.toString(player.bullets), 615, 467, 56, Align.center, false);
		
		// Only one timer bar shows, chosen in the order speed, invincible, magnet, sword. The fill
		// width is time left over total time: 2 s left of 8 draws a quarter of the bar.
		if(player.powerUpSpeedT > 0)
		{
			b.draw(a.flashBarR, 301,426.5f, a.getTextureWidth(a.flashBarR), a.getTextureHeight(a.flashBarR));
			b.draw(a.flashLoadR, 352, 447.8f, (player.powerUpSpeedT / player.totalFlashT) * a.getTextureWidth(a.flashLoadR), a.getTextureHeight(a.flashLoadR));
		}
		else if(player.powerUpInvincibleT > 0)
		{
			b.draw(a.shieldBarR, 301,426.5f, a.getTextureWidth(a.shieldBarR), a.getTextureHeight(a.shieldBarR));
			b.draw(a.shieldLoadR, 352, 447.8f, (player.powerUpInvincibleT / player.totalShieldT) * a.getTextureWidth(a.shieldLoadR), a.getTextureHeight(a.shieldLoadR));
		}
		else if(player.powerUpMagnetT > 0)
		{
			b.draw(a.magnetBarR, 301,426.5f, a.getTextureWidth(a.magnetBarR), a.getTextureHeight(a.magnetBarR));
			b.draw(a.magnetLoadR, 352, 447.8f, (player.powerUpMagnetT / player.totalMagnetT) * a.getTextureWidth(a.magnetLoadR), a.getTextureHeight(a.magnetLoadR));
		}
		else if(player.powerUpSwordT > 0)
		{
			b.draw(a.swordBarR, 301,426.5f, a.getTextureWidth(a.swordBarR), a.getTextureHeight(a.swordBarR));
			b.draw(a.swordLoadR, 352, 447.8f, (player.powerUpSwordT / player.totalSwordT) * a.getTextureWidth(a.swordLoadR), a.getTextureHeight(a.swordLoadR));
		}
		if(!victoryScreen)
		{
			b.setColor(1, 1, 1, buttonAlpha[B_LEFT]);
			b.draw(a.arrowLeftR, leftCirc.x - a.getTextureWidth(a.arrowLeftR) / 2, leftCirc.y - a.getTextureHeight(a.arrowLeftR) / 2);
			b.setColor(1, 1, 1, buttonAlpha[B_RIGHT]);
			b.draw(a.arrowRightR, rightCirc.x - a.getTextureWidth(a.arrowRightR) / 2, rightCirc.y - a.getTextureHeight(a.arrowRightR) / 2);
		
			b.setColor(1, 1, 1, buttonAlpha[B_UP]);
			b.draw(a.arrowUpR, upCirc.x - a.getTextureWidth(a.arrowUpR) / 2, upCirc.y - a.getTextureHeight(a.arrowUpR) / 2);
		
			// Down and attack are skipped entirely at zero alpha.
			if(buttonAlpha[B_DOWN] > 0)
			{
				b.setColor(1, 1, 1, buttonAlpha[B_DOWN]);
				b.draw(a.arrowDownR, downCirc.x - a.getTextureWidth(a.arrowDownR) / 2, downCirc.y - a.getTextureHeight(a.arrowDownR) / 2);
			}
			
			if(buttonAlpha[B_ATK] > 0)
			{
				b.setColor(1, 1, 1, buttonAlpha[B_ATK]);
				b.draw(a.buttonShootR, shootCirc.x - a.getTextureWidth(a.buttonShootR) / 2, shootCirc.y - a.getTextureHeight(a.buttonShootR) / 2);
			}
			b.setColor(1, 1, 1, 1);
		}
		
		//overlay on all four edges
		if(redOverlayT > 0)
		{
			// Alpha equals redOverlayT, so the flash fades as update lowers it; the negative width
			// and height mirror the right and top strips.
			b.setColor(1, 1, 1, redOverlayT);
			b.draw(a.overlayVerticalR, 0, 0, 50, 480);
			b.draw(a.overlayVerticalR, 800, 0, -50, 480);
			b.draw(a.overlayHorizontalR, 50, 0, 700, 50);
			b.draw(a.overlayHorizontalR, 50, 480, 700, -50);
			b.setColor(1, 1, 1, 1);
		}
		
		if(victoryScreen) //If victory screen happens
		{
			// The dimming layer reaches at most 0.7 alpha.
			b.setColor(1, 1, 1, victoryAlpha * 0.7f);
			b.draw(a.blackR, 0, 0, 800, 480);
			b.setColor(1, 1, 1, 1);
			
			//victory text
			if(victoryAlpha >= 1)
			{
				// Animation time advances only after the fade-in, but the pose is applied every
				// frame.
				victoryState.update(delta);
			}

			// A tween value of 0 puts the skeleton 450 higher, at y 730; 1 brings it to y 280.
			victorySkel.setY(280 + (450 - victoryTween.getX() * 450));
			victoryState.apply(victorySkel);
			victorySkel.updateWorldTransform();
			
			m.renderer.draw(b, victorySkel);
			if(showRatePrompt)
			{
				b.setColor(1, 1, 1, 0.8f);
				b.draw(a.blackR, 0, 0, 800, 480);
				b.setColor(1, 1, 1, 1); //Drawing of the rate prompt
				b.draw(a.ratePromptR, 400 - a.getTextureWidth(a.ratePromptR)/2, 105);
			}
		}
		
		if(player.saveMe) //Save-me screen
		{
			b.draw(a.saveMeBgR, 400 - a.getTextureWidth(a.saveMeBgR) / 2, 240 - a.getTextureHeight(a.saveMeBgR) /2);
			b.draw(a.saveMeBtnR, coinSaveRect.x, coinSaveRect.y);
			b.draw(a.movieMeBtnR, movieSaveRect.x, movieSaveRect.y);
			
			//Timer outline; the remaining time is drawn as an arc below
			b.draw(a.timerOutlineR, 400 - a.getTextureWidth(a.timerOutlineR) / 2, 300 - a.getTextureHeight(a.timerOutlineR) / 2, a.getTextureWidth(a.timerOutlineR) / 2, a.getTextureHeight(a.timerOutlineR) / 2, a.getTextureWidth(a.timerOutlineR), a.getTextureHeight(a.timerOutlineR), 1, 1, 0);
			// The batch is ended before the ShapeRenderer draws and begun again afterwards, since
			// the two can't be drawing at the same time.
			b.end();
			
			shapeRen.setProjectionMatrix(b.getProjectionMatrix());
			Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
			{
				shapeRen.begin(ShapeType.Filled);
				{
					shapeRen.setColor(0.37254903f, 0.827451f, 0.37254903f, 0.7f);
					// The arc starts at 90 degrees and sweeps clockwise by saveMeT / 3 of a turn:
					// a full circle at 3 seconds, half at 1.5 s.
					shapeRen.arc(400, 300, 50, 90, (player.saveMeT / 3) * -360, 20);
				}
				shapeRen.end();
			}
			Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
			b.begin(); //reopening the batch to draw the text
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(0.9f, 0.9f);
			// The shown count rounds up: 2.4 s shows 3, and 0.2 s shows 1.
			a.font.draw(b, String.valueOf((int)player.saveMeT + 1), 390, 330, 20, Align.center, false);
			a.font.getData().setScale(0.55f, 0.55f);
			// Same cost formula that updateVictoryScreen charges.
			a.font.draw(b, String.valueOf(10000 + level * 1000), 225.81f, 194.08f, 100, Align.left, false);
		}
		
		// Closes whichever batch is open, the HUD batch or the one reopened after the timer arc.
		b.end();
		overlay.draw();
		if(DEBUG_MODE)
		{
			if(victoryScreen)
			{
				debug.setProjectionMatrix(b.getProjectionMatrix());
				debug.begin(ShapeType.Line);
				{
					debug.setColor(0.37254903f, 0.827451f, 0.37254903f, 0.7f);
					debug.circle(nextCircle.x, nextCircle.y, nextCircle.radius);
				}
				debug.end();
			}
			else drawDebug();
		}
	}
	
	
	/**
	 * Fades at 1.5 alpha per second, or 3 for up and down, and clamps at the target so it never
	 * overshoots; going from 0 to 1 takes about 0.67 s, or 0.33 s.
	 */
	private void updateButtonAlpha() //Keeps track of your button alpha
	{
		for(int i = 0; i < 5; i++)
		{
			if(buttonAlpha[i] < buttonTarAlpha[i]) //If the alpha is smaller than the target (fade in)
			{
				buttonAlpha[i] += (i == B_UP || i == B_DOWN) ? delta * 1.5f * 2 : delta * 1.5f; //Up and down buttons fade twice as fast
				if(buttonAlpha[i] > buttonTarAlpha[i]) buttonAlpha[i] = buttonTarAlpha[i];
			}
			else if(buttonAlpha[i] > buttonTarAlpha[i]) //If the alpha is bigger than the target (fade out)
			{
				buttonAlpha[i] -= (i == B_UP || i == B_DOWN) ? delta * 1.5f * 2 : delta * 1.5f; //Up and down buttons fade twice as fast
				if(buttonAlpha[i] < buttonTarAlpha[i]) buttonAlpha[i] = buttonTarAlpha[i];
			}
		}
	}
	
	private void updateGameBg() //Scrolling background with two parallax layers
	{
		// Dungeon levels draw no background.
		if(this.levelType == DUNGEON) return; 
		
		float move = camHandler.getMove();
		float width = camHandler.getCam().viewportWidth;
		float height = camHandler.getCam().viewportHeight;
		if(move != 0)
		{
			if(player.alive && !victoryScreen)
			{
				boolean right = camHandler.moveRight(); //Checks the direction of the camera
				float x = camHandler.getCam().position.x - width / 2;
				// Each offset jumps by one screen width when it slides off the side the camera is
				// moving toward, and two copies one width apart keep the view covered.
				bg += 0.5f * move; //Far layer scrolls at half the camera movement
				if(bg + width < x && right) bg = x;
				if(bg > x && !right) bg = x - width;
				bg2 += move * 0.8f; //Near layer scrolls faster
				if(bg2 + width < x && right) bg2 = x;
				if(bg2 > x && !right) bg2 = x - width;
			}
		}
		// The image paired with bg2 is drawn first, and the one paired with bg is drawn over it.
		switch(this.levelType)
		{
			case GRASS:
				this.b.draw(this.a.gamebgR[1], bg2 + camHandler.getCam().viewportWidth, camHandler.getCam().position.y - height / 2, width, height);
				this.b.draw(this.a.gamebgR[1], bg2, camHandler.getCam().position.y - height / 2, width, height);	
				this.b.draw(this.a.gamebgR[0], this.bg + camHandler.getCam().viewportWidth, camHandler.getCam().position.y - height / 2, width, height);
				this.b.draw(this.a.gamebgR[0], this.bg, camHandler.getCam().position.y - height / 2, width, height);
				break;
			
			case DESERT:
				this.b.draw(this.a.gamebgR[3], bg2 + camHandler.getCam().viewportWidth, camHandler.getCam().position.y - height / 2, width, height);
				this.b.draw(this.a.gamebgR[3], bg2, camHandler.getCam().position.y - height / 2, width, height);
				this.b.draw(this.a.gamebgR[2], this.bg + camHandler.getCam().viewportWidth, camHandler.getCam().position.y - height / 2, width, height);
				this.b.draw(this.a.gamebgR[2], this.bg, camHandler.getCam().position.y - height / 2, width, height);
				break;
				
			case ICE:
				this.b.draw(this.a.gamebgR[5], bg2 + camHandler.getCam().viewportWidth, camHandler.getCam().position.y - height / 2, width, height);
				this.b.draw(this.a.gamebgR[5], bg2, camHandler.getCam().position.y - height / 2, width, height);
				this.b.draw(this.a.gamebgR[4], this.bg + camHandler.getCam().viewportWidth, camHandler.getCam().position.y - height / 2, width, height);
				this.b.draw(this.a.gamebgR[4], this.bg, camHandler.getCam().position.y - height / 2, width, height);
				break;
		}
	}
	/**
	 * Both offsets start one viewport width left of the camera x. With the camera at 400 and width
	 * 800, they start at -400, and the two copies cover -400 to 1200.
	 */
	void resetBg()
	{
		if(this.levelType == DUNGEON) return;
		this.bg = camHandler.getCam().position.x - camHandler.getCam().viewportWidth;
		this.bg2 = camHandler.getCam().position.x - camHandler.getCam().viewportWidth;
	}
	
	/**
	 * A negative amount plays the purchase sound. Every change floats its amount as text, for
	 * example -13000, and rebuilds scoreString.
	 */
	public void addScore(float x, float y, int amount)
	{
		if(amount < 0) this.playSound(a.purchaseS, 1);
		score += amount; //Same as score = score + amount;
		texts.add(new FloatingText(m, x, y, Integer.toString(amount), 0.7f));
		scoreString = m.convertScore(score);
	}
	
	/**
	 * Same as the score text, with a different last FloatingText argument.
	 */
	public void floatText(float x, float y, String text)
	{
		texts.add(new FloatingText(m, x, y, text, 1.7f));
	}
	
	/**
	 * The player box is drawn in translucent yellow; the colour is then set to red before each
	 * object draws its own shapes.
	 */
	private void drawDebug()
	{
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(camHandler.getCam().combined);
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.5f);
		debug.begin(ShapeType.Filled);
		
		debug.rect(player.boundingBox.x, player.boundingBox.y, player.boundingBox.width, player.boundingBox.height);
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
		
		for(DynamicObject o: objects)
		{
			o.drawDebug();
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	
	//TRANSITION EFFECT STUFF
	@Override
	public void transitionDone(int type)
	{
		// Receives the type that was given to overlay.start. VICTORY_NEXT loads the following
		// level, RESTART rebuilds the current one with reset(true), and any other type does
		// nothing.
		switch(type)
		{
			case VICTORY_NEXT:
				loadNextLevel();
				break;
				
			case RESTART:
				reset(true);
				break;
		}
	}
}
