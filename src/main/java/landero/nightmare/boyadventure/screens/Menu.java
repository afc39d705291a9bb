/*
 * Runs the game's menu, which has three screens: a swipeable carousel of worlds, an eight-slot
 * level grid for the chosen world, and a swipeable shop carousel. Each frame, update() runs the
 * Transition and then the per-screen logic, and draw() renders the same screen. Gesture callbacks
 * (tap, fling, pan) feed positions and velocities into that logic. Screen changes go through
 * transition.start(id); the screen field changes only when transitionDone receives that id back.
 * Saved progress is read in the constructor, and load() must run (through postConstruct) before
 * input reaches the GestureDetector.
 */
package landero.nightmare.boyadventure.screens;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import landero.nightmare.boyadventure.Main;
import landero.nightmare.boyadventure.interfaces.TransitionListener;
import landero.nightmare.boyadventure.utils.Assets;
import landero.nightmare.boyadventure.utils.Transition;
import landero.nightmare.boyadventure.utils.Tweenable;

public class Menu extends GestureDetector.GestureAdapter implements TransitionListener{
    final boolean UNLOCK_MENU = false;
    
    //Screen scale relative to 800x480
    protected static final float Sx = Gdx.graphics.getWidth()/800f;
    protected static final float Sy = Gdx.graphics.getHeight()/480f;
    //Menu transitions
    float tweenLevelOffset = 260;
    float tweenShopOffset = tweenLevelOffset;
    /**
     * In the level grid, the top row is drawn at tweenLevelOffset - levelTween.x and the bottom
     * row at -tweenLevelOffset + levelTween.x, so both rows reach offset 0 when the tween arrives
     * at 260.
     */
    Tweenable levelTween, exitIconTween, iconTween;
    
    /**
     * Last frame time, kept for the snap speed in both carousels and for the zoom in
     * updateLoadingWorld.
     */
    float delta;
    
    //Active menu
    public boolean active;
    
    /**
     * Doubles as the transition id: the value given to transition.start comes back in
     * transitionDone, and update and draw both switch on it.
     */
    private int screen;
    static final int
        WORLD = 0,
        LEVEL = 1,
        SHOP = 2;
    
    /**
     * Set by the snap in updateSwipe to the world nearest the centre; level slots map to global
     * index currentWorld*8 + slot.
     */
    private int currentWorld;
    /**
     * Sizes every per-world array; STARS_REQUIRED[0] is left at 0, so the first world's threshold
     * is always met.
     */
    public static final int WORLDS_MADE = 4;
    //Number of stars required to gain access to world
    static final int[] STARS_REQUIRED = new int[WORLDS_MADE]; static{STARS_REQUIRED[1] = 18; STARS_REQUIRED[2] = 40; STARS_REQUIRED[3] = 66;}
    //Zoom multiplier for selected world
    float[] worldScale = new float[WORLDS_MADE];
    /**
     * One entry per shop item, in the same order as itemUnlock, itemCost and buyRect.
     */
    float[] shopScale = new float[6];
    
    //States
    public boolean loadingWorld, loadingShop;
    /**
     * Global level index, e.g. world 2 slot 3 gives 19; it is set just before
     * main.chgScreen(Main.GAME).
     */
    public int levelToLoad;
    
    //Sound setting
    public boolean soundOn, musicOn, notifOn;
    
    //Total stars collected
    private int totalStarsCollected;

    //Shop constants
    public static final int
        FLASH = 0,
        WEAPON = 1,
        SHIELD = 2,
        SWORD = 3,
        MAGNET = 4,
        COIN = 5;
    
    /**
     * Indexed by the shop constants FLASH..COIN, as are itemDesc, itemCost and itemUnlock.
     */
    public String[] itemType = new String[]{"Flash", "Ammo", "Shield", "Sword", "Magnet", "Coins"};
    public String[] itemDesc = new String[]{"Run faster", "Add more bullet", "Get invinsible", "Powerful weapon", "Coins grabber", "Multiply coins"};
    /**
     * Cost per item and upgrade level, in thousands: buyItem multiplies by 1000 and draw appends
     * "K". For example, Shield at level 1 costs 40 → 40000 score.
     */
    int[][] itemCost = new int[][]{{10, 30, 50, 70},{15, 35, 55, 75},{20, 40, 60, 80},{20, 40, 60, 80},{25, 45, 65, 85},{100, 200, 300, 400}};
    
    //Upgrade level of each item, 0-4
    public int[] itemUnlock = new int[6];
    
    public float[] coinValue = new float[]{0, .25f, .5f, .75f, 1};
    
    /**
     * 4 worlds × 8 levels, indexed world*8 + slot; starsCollected uses the same indexing.
     */
    public boolean[] levelUnlocked = new boolean[32];
    
    /**
     * Stars per level; draw renders this many starCollectedR images, so each count must stay
     * within that array's length. The sum is totalStarsCollected.
     */
    public int[] starsCollected = new int[32];
    
    //Menu controls
    float flingVel, menuPos, targetMenuPos, glowRot;
    /**
     * Shop counterparts of flingVel/menuPos: shopPos = -300*i centres item i.
     */
    float shopFlingVel, shopPos;
    /**
     * World-carousel gestures count only inside this band, from y 80 up to 382 in layout units.
     */
    private Rectangle scrollableArea = new Rectangle(Sx, 80, 800, 302);
    private Rectangle shopScrollableRect = new Rectangle(Sx, 80, 800, 300);
    //For shake motion
    Vector2 lerp = new Vector2();
    Vector2 lerpTarget = new Vector2();
    
    //Rect
    Circle exitCirc = new Circle(60, 420, 39);
    /**
     * The same coordinates serve as hit areas in updateZone and as draw positions for the buttons.
     */
    Rectangle linkRect = new Rectangle(637.85f, 14.5f, 143, 62.61f), shopRect = new Rectangle(21.02f, 14.5f, 143, 62.61f);
    Circle rateCircle = new Circle(577.41f, 437, 25);
    Circle soundCirc = new Circle(697.41f, 437, 25);
    Circle musicCirc = new Circle(757.41f, 437, 25);
    Circle notifCirc = new Circle(637.41f, 437, 25);
    /**
     * Eight level slots in two rows of four, built in the constructor and tested in updateStep.
     */
    Rectangle[] levelRect = new Rectangle[8];
    Rectangle[] buyRect = new Rectangle[6];
    
    //Media
    Main main;
    SpriteBatch batch;
    Assets assets;
    ShapeRenderer debug;
    
    //Preferences
    Preferences prefs;
    
    private GestureDetector detector;
    Transition transition;
    
    /**
     * Takes the shared batch, assets, debug renderer and prefs from main. loadData runs last and
     * reads main.game, so main.game must already exist when this menu is built.
     */
    public Menu(Main main){
        this.main = main;
        batch = main.b;
        assets = main.a;
        debug = main.debug;
        prefs = main.prefs;
        
        detector = new GestureDetector(this);   
        
        transition = new Transition(main);
        transition.addListener(this);
        
        levelTween = new Tweenable();
        exitIconTween = new Tweenable();
        iconTween = new Tweenable();
        
        //Generate rects
        for(int x=0; x<2; x++){
            for(int y=0; y<4; y++){
                // Slot index is row*4 + column; row 0 sits at y 230 and row 1 at y 80, with
                // columns every 170. For example, slot 5 → row 1, column 1 → (237, 80).
                levelRect[x*4+y] = new Rectangle(67 + y*170, 230 + -x*150, 138, 141);
            }
        }
        
        // Only y and size are fixed here; shopSwipe resets each x every frame to follow its item.
        for(int i=0; i<buyRect.length; i++)buyRect[i] = new Rectangle(0, 64, 138, 55);
        loadData();
    }
    
    /**
     * Enters the menu the first time; the constructor itself only reads saved data.
     */
    public void postConstruct(){
        load();
    }
    
    /**
     * Moves the world carousel. Fling velocity decays by 7% per frame, the position is clamped,
     * and each world's zoom is recomputed from its distance to the centre. Once the finger is up
     * and the fling is slow, the carousel eases to the most zoomed world.
     */
    public void updateSwipe(){
        menuPos +=flingVel;
        flingVel *=.93f;
        
        // World 0 is centred at 0 and world 3 at -1200, so the clamp allows 200 units of
        // overscroll at each end.
        if(menuPos > 200){menuPos = 200; flingVel = Sx;}
        if(menuPos < -1400){menuPos = -1400; flingVel = Sx;}
        
        for(int i=0; i<WORLDS_MADE; i++){
            // World i is centred when menuPos = -400*i, and its zoom drops 0.2 per 300 units of
            // distance, floored at 0.75. For example, at menuPos -250 world 0 gets 0.833 and world
            // 1 gets 0.9.
            worldScale[i] = 1-(Math.abs(-i*400 - menuPos)/300)*0.2f;
            if(worldScale[i]  < .75f)worldScale[i]  = .75f;
        }
        
        //Snap to the nearest world once the swipe has slowed down
        if(!main.isTouched && flingVel >= -3.5f && flingVel <= 3.5f){
            float max = -1;
            int item=-1;
            // Strict > keeps the lower index on ties, and every zoom is at least 0.75, so item is
            // always a valid world.
            for(int i=0; i<WORLDS_MADE; i++){
                if(worldScale[i] > max){
                    max = worldScale[i];
                    item = i;
                }
            }
            targetMenuPos = item*-400;
            currentWorld = item;
        
            if(menuPos > targetMenuPos){
                // Speed grows with distance: at 60 fps (delta*60 = 1) and 150 units off, the step
                // is 0.1 + 7.5 = 7.6. The next line stops any overshoot.
                menuPos -= delta * 60 * (0.1f + Math.abs(targetMenuPos - menuPos)/20);
                if(menuPos < targetMenuPos)menuPos = targetMenuPos;
            }
            else if(menuPos < targetMenuPos){
                menuPos += delta * 60 * (0.1f + Math.abs(targetMenuPos - menuPos)/20);
                if(menuPos > targetMenuPos)menuPos = targetMenuPos;
            }
        }
    } 
    
    /**
     * Same scheme as updateSwipe, with six items spaced 300 apart, and velocity zeroed at the
     * clamps. Item 5 sits at -1500, so the limits again allow 200 units of overscroll.
     */
    void shopSwipe(){
        shopPos +=shopFlingVel;
        shopFlingVel *=.93f;
        
        if(shopPos > 200){shopPos = 200; shopFlingVel = 0;}
        if(shopPos < -1700){shopPos = -1700; shopFlingVel = 0;}  
        
        for(int i=0; i<shopScale.length; i++){
            shopScale[i] = 1-(Math.abs(-i*300 - shopPos)/300)*0.2f;
            if(shopScale[i]  < .75f)shopScale[i]  = .75f;
        }
        
        //Snap to the nearest item once the swipe has slowed down
        if(!main.isTouched && shopFlingVel >= -3.5f && shopFlingVel <= 3.5f){
            float max = -1;
            int item=-1;
            for(int i=0; i<shopScale.length; i++){
                if(shopScale[i] > max){
                    max = shopScale[i];
                    item = i;
                }
            }
            // Reuses targetMenuPos, the field the world carousel also snaps to and tap checks.
            targetMenuPos = item*-300;
        
            if(shopPos > targetMenuPos){
                shopPos -= delta * 60 * (0.1f + Math.abs(targetMenuPos - shopPos)/20);
                if(shopPos < targetMenuPos)shopPos = targetMenuPos;
            }
            else if(shopPos < targetMenuPos){
                shopPos += delta * 60 * (0.1f + Math.abs(targetMenuPos - shopPos)/20);
                if(shopPos > targetMenuPos)shopPos = targetMenuPos;
            }
        }
        
        // Item i's centre is at 400 + i*300 + shopPos, minus half the 138 width. For example,
        // shopPos -300 puts item 1's rect at 331..469, centred on 400.
        for(int i=0; i<buyRect.length; i++)buyRect[i].setX((400+i*300) + shopPos - 69);
    }
    
    /**
     * Resets to the world screen, loads menu assets, routes input to the GestureDetector and pops
     * the icons in with a 0.5 s delayed tween.
     */
    public void load(){ 
        active = true;
        loadingShop = false;
        screen = WORLD;
        
        assets.loadMenu(true);

        Gdx.input.setInputProcessor(detector);
        
        iconTween.setX(Sx);
        Tween.to(iconTween, 0, 1).target(1).delay(0.5f).ease(TweenEquations.easeOutBack).start(main.tweenManager);
        
        updateTotalStars();
        
        assets.loadMusic(Main.MUSIC_MENU);
    }
    
    /**
     * Sums all 32 levels; loadWorld and the locked-world badges compare this total with
     * STARS_REQUIRED.
     */
    void updateTotalStars(){
        totalStarsCollected=0;
        for(int i=0; i<starsCollected.length; i++)totalStarsCollected+=starsCollected[i];
    }
    
    /**
     * Clearing active makes tap, fling and pan ignore input.
     */
    public void dispose(){
        active = false;
        assets.loadMenu(false);
    }
    
    /**
     * The transition advances before the screen logic, so a transitionDone fired this frame
     * already switches which update runs.
     */
    public void update(float delta){
        this.delta = delta;
        
        transition.update(delta);
        
        switch(screen){
            case WORLD: updateZone(); break;
            case LEVEL: updateStep(); break;
            case SHOP: updateShop(); break;
        }
        glowRot-=1;
    }
    
    /**
     * Level grid input: Back is debounced through main.backDelay (0.5 s), and touches are polled
     * from main.justTouched rather than taken from gesture callbacks.
     */
    void updateStep(){
        if(Gdx.input.isKeyPressed(Keys.BACK) && main.backDelay < 0){
            main.backDelay = 0.5f;
            transition.start(WORLD);
        }
        if(main.justTouched){
            if(exitCirc.contains(main.x, main.y))transition.start(WORLD);
            // The rects don't include the slide-in offset, so they line up with the drawn boxes
            // only once levelTween settles; taps on locked slots are ignored by loadLevel.
            for(int i=0; i<8; i++){
                if(levelRect[i].contains(main.x, main.y))loadLevel(currentWorld*8+i);
            }
        }
    }
    
    /**
     * Purchases are not handled here; they arrive through tap → shopTap.
     */
    private void updateShop(){
        shopSwipe();

        if(Gdx.input.isKeyPressed(Keys.BACK) && main.backDelay < 0){
            main.backDelay = 0.5f;
            transition.start(WORLD);
        }
        if(main.justTouched){
            if(exitCirc.contains(main.x, main.y))transition.start(WORLD);
        }
    }
    
    void shopTap(){
        // Boxes are 138 wide and 300 apart, so at most one can match a touch.
        for(int i=0; i<buyRect.length; i++){
            if(buyRect[i].contains(main.x, main.y))buyItem(i);
        }
    }
    
    /**
     * Level 4 is the maximum, and taps on a maxed item do nothing. For example, Magnet at level 2
     * costs 65*1000 = 65000; with enough score the level rises, the cost is deducted and the score
     * text is rebuilt.
     */
    void buyItem(int itemIndex){
        if(itemUnlock[itemIndex] < 4){
            int cost = itemCost[itemIndex][itemUnlock[itemIndex]]*1000;
            if(cost <= main.game.score){
                itemUnlock[itemIndex]++;
                main.game.score -= cost;
                main.game.scoreString = main.convertScore(main.game.score);
                playSound(assets.purchaseS, 1);
            }
            else{
                main.communicator.showDialog("Whoops", "Not enough coin - Cost " + cost, "OK");
            }
        }
    }
    
    /**
     * Switches to the game only when the level is unlocked; the game reads levelToLoad.
     */
    void loadLevel(int levelToLoad){ 
        if(levelUnlocked[levelToLoad]){
            this.levelToLoad = levelToLoad;
            main.chgScreen(Main.GAME);
        }
    }
    
    /**
     * World screen: Back opens the exit dialog. While a chosen world zooms in, only the zoom runs.
     * Otherwise the carousel moves and a fresh touch checks the buttons, with the else-if chain
     * letting at most one button act per touch. World selection itself comes from tap.
     */
    void updateZone(){
        if(Gdx.input.isKeyPressed(Keys.BACK)  && main.backDelay < 0){
            main.backDelay = 0.5f;
            main.communicator.exitDialog();
        }
        if(loadingWorld)updateLoadingWorld();
        else if(!loadingShop){
            updateSwipe();

            if(!main.justTouched)return;  
            if(rateCircle.contains(main.x, main.y)){
                main.game.ratedApp = true;
                // Marks the app as rated before opening the store listing; saveData persists the
                // flag.
                main.communicator.openURL("market://details?id=landero.nightmare.boyadventure");
            } else if(soundCirc.contains(main.x, main.y)){
                soundOn = !soundOn;
            } else if(musicCirc.contains(main.x, main.y)){
                musicOn = !musicOn;
            } else if(linkRect.contains(main.x, main.y)){
                showLink();
            } else if(shopRect.contains(main.x, main.y)){
                transition.start(SHOP);
            } else if(notifCirc.contains(main.x, main.y)){
                notifOn = !notifOn;
            }
        }
    }
    
    /**
     * Grows the chosen world's zoom by 1.2 per second; starting from 1.0 it passes 1.3 after about
     * 0.25 s. started() stops the LEVEL transition from being restarted on later frames.
     */
    void updateLoadingWorld(){        
        if((worldScale[currentWorld] += delta * 1.2f) > 1.3f){
            if(!transition.started())transition.start(LEVEL);
        }
    }
    
    /**
     * Star gate, e.g. world 2 needs 40, so 39 stars shows the dialog. On success the input
     * processor is detached so no gestures arrive during the zoom; transitionDone or load attaches
     * it again.
     */
    void loadWorld(){
        if(totalStarsCollected >= STARS_REQUIRED[currentWorld]){
            loadingWorld = true;
            Gdx.input.setInputProcessor(null);
        } else{
            main.communicator.showDialog("Ooops!", "Required " + STARS_REQUIRED[currentWorld] + " Stars", "OK");
        }
    }
    
    /**
     * The "soundOn" key marks that a save exists. Per-level keys absent from it read as 0/false
     * through the libGDX getters.
     */
    void loadData(){
        //If data exists
        if(prefs.contains("soundOn")){
            soundOn = prefs.getBoolean("soundOn");
            musicOn = prefs.getBoolean("musicOn");
            notifOn = prefs.getBoolean("notifOn");
            main.game.ratedApp = prefs.getBoolean("ratedApp");
            for(int i=0; i<starsCollected.length; i++)starsCollected[i] = prefs.getInteger("starsCollected" + i);
            for(int i=0; i<levelUnlocked.length; i++)levelUnlocked[i] = prefs.getBoolean("levelUnlocked" + i);
                    
            updateTotalStars();
            
            for(int i=0; i<itemUnlock.length; i++){
                itemUnlock[i] = prefs.getInteger("itemUnlock" + i);
            }
        }
        else{
            //Default settings
            soundOn = true;
            musicOn = true;
            notifOn = true;
            // In a fresh profile totalStarsCollected stays 0, so only world 0 passes its star
            // gate.
            levelUnlocked[0] = true;//Level 1 only
            
            for(int i=0; i<itemUnlock.length; i++)itemUnlock[i]= 0;
        }
    }
    
    /**
     * Writes the same keys loadData reads. Preferences reach storage only when flush() is called
     * on prefs, which happens outside this method.
     */
    public void saveData(){
        prefs.putBoolean("soundOn", soundOn);
        prefs.putBoolean("musicOn", musicOn);
        prefs.putBoolean("notifOn", notifOn);
        prefs.putBoolean("ratedApp", main.game.ratedApp);
        
        for(int i=0; i<starsCollected.length; i++)prefs.putInteger("starsCollected" + i, starsCollected[i]);
        for(int i=0; i<levelUnlocked.length; i++)prefs.putBoolean("levelUnlocked" + i, levelUnlocked[i]);
        for(int i=0; i<itemUnlock.length; i++)prefs.putInteger("itemUnlock" + i, itemUnlock[i]);
    }
    
    /**
     * The background is drawn opaque with blending off; blending is then re-enabled for everything
     * layered on it.
     */
    public void draw(){
        batch.setColor(1,1,1,1);
        batch.begin();
        batch.disableBlending();
        
        // Accelerometer readings ×2 become a target; the offset moves halfway toward it each
        // frame, and the draw call below uses lerp.y for x and lerp.x for y.
        lerpTarget.set(Gdx.input.getAccelerometerX()*2, Gdx.input.getAccelerometerY()*2);
        lerp.lerp(lerpTarget, 0.5f);
        // Scaled 1.1 about its centre (400, 240), the 800x480 background becomes 880x528, leaving
        // 40 and 24 units of margin for the offset.
        batch.draw(assets.menuR,  lerp.y, lerp.x, 400, 240, 800, 480, 1.1f, 1.1f, Sx);
        
        batch.enableBlending();
        switch(screen){
            case WORLD:            
                // World i is drawn centred at 400 + i*400 + menuPos, which matches updateSwipe's
                // centring. The world being loaded is skipped here and drawn last, over the
                // buttons.
                for(int i=0; i<WORLDS_MADE; i++){
                    if(loadingWorld && i == currentWorld)continue;
                    if(totalStarsCollected < STARS_REQUIRED[i]) {
                        batch.draw(assets.worldR[i], 400-assets.getTextureWidth(assets.worldR[i])/2f + i*400 + menuPos, 55, assets.getTextureWidth(assets.worldR[i])/2f, assets.getTextureHeight(assets.worldR[i])/2f, assets.getTextureWidth(assets.worldR[i]), assets.getTextureHeight(assets.worldR[i]), worldScale[i], worldScale[i], Sx);
                        
                        // The badge and text rise by (1 - zoom)*100 as a locked world shrinks, so
                        // they stay near its shrinking image.
                        batch.draw(assets.starReqR, 365 + i*400 + menuPos,74+(1-worldScale[i]) * 100, assets.getTextureWidth(assets.starReqR)/2f, assets.getTextureHeight(assets.starReqR)/2f, assets.getTextureWidth(assets.starReqR), assets.getTextureHeight(assets.starReqR), worldScale[i], worldScale[i], 0);
                        
                        // Keeps the font scale above zero, which BitmapFont rejects.
                        assets.font.getData().setScale(Math.max(0.01f, worldScale[i]*0.5f));
                        assets.font.draw(batch, "+" + STARS_REQUIRED[i], i*400 + menuPos, 125+(1-worldScale[i]) * 100, 810, Align.center, false);
                        
                    } else{
                        batch.draw(assets.worldR[i], 400-assets.getTextureWidth(assets.worldR[i])/2f + i*400 + menuPos, 55, assets.getTextureWidth(assets.worldR[i])/2f, assets.getTextureHeight(assets.worldR[i])/2f, assets.getTextureWidth(assets.worldR[i]), assets.getTextureHeight(assets.worldR[i]), worldScale[i], worldScale[i], Sx);
                    }
                }
                
                // The link button is drawn only when communicator.hasLink(), the same condition
                // showLink checks. All the world-screen buttons scale with iconTween for the
                // pop-in.
                if(main.communicator.hasLink())batch.draw(assets.moreBtnR, linkRect.x, linkRect.y, assets.getTextureWidth(assets.moreBtnR)/2f, assets.getTextureHeight(assets.moreBtnR)/2f, assets.getTextureWidth(assets.moreBtnR), assets.getTextureHeight(assets.moreBtnR), iconTween.getX(), iconTween.getX(), Sx);
                batch.draw(assets.shopBtnR, shopRect.x, shopRect.y, assets.getTextureWidth(assets.shopBtnR)/2f, assets.getTextureHeight(assets.shopBtnR)/2f, assets.getTextureWidth(assets.shopBtnR), assets.getTextureHeight(assets.shopBtnR), iconTween.getX(), iconTween.getX(), Sx);
                batch.draw(assets.starWorldR, 15.11f, 394.92f, assets.getTextureWidth(assets.starWorldR)/2f, assets.getTextureHeight(assets.starWorldR)/2f, assets.getTextureWidth(assets.starWorldR), assets.getTextureHeight(assets.starWorldR), iconTween.getX(), iconTween.getX(), Sx);
                assets.font.getData().setScale(Math.max(0.01f, iconTween.getX()*0.56f));
                assets.font.draw(batch, Integer.toString(totalStarsCollected), 84-iconTween.getX(), 450-0.5f*iconTween.getX(), 40*iconTween.getX(), Align.center, false);

                batch.draw(assets.iconRateR, rateCircle.x-assets.getTextureWidth(assets.iconRateR)/2f, rateCircle.y-assets.getTextureHeight(assets.iconRateR)/2f, assets.getTextureWidth(assets.iconRateR)/2f, assets.getTextureHeight(assets.iconRateR)/2f, assets.getTextureWidth(assets.iconRateR), assets.getTextureHeight(assets.iconRateR), iconTween.getX(), iconTween.getX(), Sx);
                // The icon is chosen by state, but it is sized from the On texture, so both
                // versions must share dimensions.
                batch.draw(((soundOn)? assets.soundOnR: assets.soundOffR), soundCirc.x-assets.getTextureWidth(assets.soundOnR)/2f, soundCirc.y-assets.getTextureHeight(assets.soundOnR)/2f, assets.getTextureWidth(assets.soundOnR)/2f, assets.getTextureHeight(assets.soundOnR)/2f, assets.getTextureWidth(assets.soundOnR), assets.getTextureHeight(assets.soundOnR), iconTween.getX(), iconTween.getX(), Sx);
                batch.draw(((musicOn)? assets.musicOnR: assets.musicOffR), musicCirc.x-assets.getTextureWidth(assets.musicOnR)/2f, musicCirc.y-assets.getTextureHeight(assets.musicOnR)/2f, assets.getTextureWidth(assets.musicOnR)/2f, assets.getTextureHeight(assets.musicOnR)/2f, assets.getTextureWidth(assets.musicOnR), assets.getTextureHeight(assets.musicOnR), iconTween.getX(), iconTween.getX(), Sx);
                batch.draw(((notifOn)? assets.notifOnR: assets.notifOffR), notifCirc.x-assets.getTextureWidth(assets.notifOnR)/2f, notifCirc.y-assets.getTextureHeight(assets.notifOnR)/2f, assets.getTextureWidth(assets.notifOnR)/2f, assets.getTextureHeight(assets.notifOnR)/2f, assets.getTextureWidth(assets.notifOnR), assets.getTextureHeight(assets.notifOnR), iconTween.getX(), iconTween.getX(), Sx);
                
                if(loadingWorld){
                    batch.draw(assets.worldR[currentWorld], 400-assets.getTextureWidth(assets.worldR[currentWorld])/2f + currentWorld*400 + menuPos, 55, assets.getTextureWidth(assets.worldR[currentWorld])/2f, assets.getTextureHeight(assets.worldR[currentWorld])/2f, assets.getTextureWidth(assets.worldR[currentWorld]), assets.getTextureHeight(assets.worldR[currentWorld]), worldScale[currentWorld], worldScale[currentWorld], Sx);
                }
            break;
            case LEVEL:
                assets.font.getData().setScale(1f);

                // levelIndex runs 0..7 in the same order as levelRect (row*4 + column); the
                // printed number 1 + i*4 + j restarts at 1 in each world.
                int levelIndex=0;
                float offset = 0;
                for(int i=0; i<2; i++){
                    for(int j=0; j<4; j++){
                        // The top row slides in from above and the bottom row from below, meeting
                        // at offset 0.
                        if(levelIndex < 4)offset = tweenLevelOffset - levelTween.getX();
                        else offset = -tweenLevelOffset + levelTween.getX();

                        batch.draw(assets.levelBoxR, 67 + j*170, 230 +-i*150 + offset);

                        for(int k=0; k<starsCollected[currentWorld * 8 + levelIndex]; k++){
                            batch.draw(assets.starCollectedR[k], 71 + j*170 + k*45, 315 +-i*150 + offset);
                        }

                        if(levelUnlocked[currentWorld * 8 + levelIndex])assets.font.draw(batch, String.valueOf((1 + i*4+j)), 54+j*170+67, 130+-i*150 + offset + 180);
                        else batch.draw(assets.levelLockedR, 118 + j*170, 265 +-i*150 + offset);

                        levelIndex++;
                    }
                }


                batch.draw(assets.arrowR, exitCirc.x-assets.getTextureWidth(assets.arrowR)/2f, exitCirc.y-assets.getTextureHeight(assets.arrowR)/2f, assets.getTextureWidth(assets.arrowR)/2f, assets.getTextureHeight(assets.arrowR)/2f, assets.getTextureWidth(assets.arrowR), assets.getTextureHeight(assets.arrowR), exitIconTween.getX(), exitIconTween.getX(), Sx);
                break;
            case SHOP:
                // Items lie 300 apart like shopSwipe's centres, and every part of a card scales
                // with that item's shopScale.
                for(int i=0; i<itemUnlock.length; i++){
                    batch.draw(assets.shopItemBgR, 400-assets.getTextureWidth(assets.shopItemBgR)/2f + i*300 + shopPos, 42, assets.getTextureWidth(assets.shopItemBgR)/2f, assets.getTextureHeight(assets.shopItemBgR)/2f, assets.getTextureWidth(assets.shopItemBgR), assets.getTextureHeight(assets.shopItemBgR), shopScale[i],shopScale[i], 0);

                    assets.font.getData().setScale(Math.max(0.01f, 0.45f*shopScale[i]));
                    assets.font.draw(batch, itemType[i], 350-assets.getTextureWidth(assets.buyR)/2f + i*300 + shopPos, 210+120*shopScale[i], 215, Align.center, false);
                    batch.draw(assets.shopIconR[i], 400-assets.getTextureWidth(assets.shopIconR[i])/2f + i*300 + shopPos, 146+shopScale[i]*40, assets.getTextureWidth(assets.shopIconR[i])/2f, assets.getTextureHeight(assets.shopIconR[i])/2f, assets.getTextureWidth(assets.shopIconR[i]), assets.getTextureHeight(assets.shopIconR[i]), shopScale[i],shopScale[i], 0);

                    //Draw rank
                    for(int j=0; j<5; j++){
                        // Five pips; pip j is filled when j <= itemUnlock[i]. For example, level 2
                        // fills pips 0-2 and leaves 3-4 empty.
                        if(itemUnlock[i] < j)batch.draw(assets.shopEmptyR, 397-assets.getTextureWidth(assets.shopEmptyR)/2f + i*300 + shopPos + j*37*shopScale[i] - 70*shopScale[i], 170-shopScale[i]*40, assets.getTextureWidth(assets.shopEmptyR)/2f, assets.getTextureHeight(assets.shopEmptyR)/2f, assets.getTextureWidth(assets.shopEmptyR), assets.getTextureHeight(assets.shopEmptyR), shopScale[i],shopScale[i], 0);
                        else batch.draw(assets.shopFilledR, 397-assets.getTextureWidth(assets.shopFilledR)/2f + i*300 + shopPos + j*37*shopScale[i]- 70*shopScale[i], 170-shopScale[i]*40, assets.getTextureWidth(assets.shopFilledR)/2f, assets.getTextureHeight(assets.shopFilledR)/2f, assets.getTextureWidth(assets.shopFilledR), assets.getTextureHeight(assets.shopFilledR), shopScale[i],shopScale[i], 0);
                    }
                    assets.font.getData().setScale(Math.max(0.01f, 0.46f*shopScale[i]));
                    if(itemUnlock[i] < 4){
                        batch.draw(assets.buyR, 400-assets.getTextureWidth(assets.buyR)/2f + i*300 + shopPos, 174-shopScale[i]*100, assets.getTextureWidth(assets.buyR)/2f, assets.getTextureHeight(assets.buyR)/2f, assets.getTextureWidth(assets.buyR), assets.getTextureHeight(assets.buyR), shopScale[i], shopScale[i], 0);

                        // Shown in thousands, matching buyItem's ×1000.
                        assets.font.draw(batch, String.valueOf(itemCost[i][itemUnlock[i]]) + "K", 400-assets.getTextureWidth(assets.buyR)/2f + i*300 + shopPos, 195-80*shopScale[i], 115, Align.center, false);

                        assets.font.getData().setScale(Math.max(0.01f, 0.3f*shopScale[i]));
                        assets.font.draw(batch, itemDesc[i], 380-assets.getTextureWidth(assets.buyR)/2f + i*300 + shopPos, 185-10*shopScale[i], 155, Align.center, false);
                    }
                    else batch.draw(assets.boughtR, 400-assets.getTextureWidth(assets.boughtR)/2f + i*300 + shopPos, 174-shopScale[i]*100, assets.getTextureWidth(assets.boughtR)/2f, assets.getTextureHeight(assets.boughtR)/2f, assets.getTextureWidth(assets.boughtR), assets.getTextureHeight(assets.boughtR), shopScale[i], shopScale[i], 0);
                }

                batch.draw(assets.arrowR, exitCirc.x-assets.getTextureWidth(assets.arrowR)/2f, exitCirc.y-assets.getTextureHeight(assets.arrowR)/2f, assets.getTextureWidth(assets.arrowR)/2f, assets.getTextureHeight(assets.arrowR)/2f, assets.getTextureWidth(assets.arrowR), assets.getTextureHeight(assets.arrowR), exitIconTween.getX(), exitIconTween.getX(), Sx);

                assets.font.getData().setScale(1f);
                assets.font.draw(batch, "$" + main.game.scoreString, 200, 430, 400, Align.center, false);
                break;
        }
        batch.end();
        
        transition.draw();
    }

    /**
     * Called by the Transition with the id passed to start. The carousel is re-centred on
     * currentWorld, then the matching screen is set up: the level grid slides in after 0.3 s, the
     * exit arrow pops in after 0.7 s, and a return to WORLD re-attaches input and pops the icons.
     */
    @Override
    public void transitionDone(int transitionId) {
        menuPos = currentWorld * -400;
        flingVel = Sx;
        
        if(transitionId == LEVEL){            
            loadingWorld = false;
            screen = LEVEL;
            Tween.to(levelTween, 0, 1).target(tweenLevelOffset).ease(TweenEquations.easeOutQuint).delay(0.3f).start(main.tweenManager);
            Tween.to(exitIconTween, 0, 1).target(1).delay(0.7f).ease(TweenEquations.easeOutBack).start(main.tweenManager);
        }
        else if(transitionId == SHOP){            
            shopPos = Sx;  
            shopFlingVel = Sx;
            loadingWorld = false;
            screen = SHOP;
            Tween.to(exitIconTween, 0, 1).target(1).delay(0.7f).ease(TweenEquations.easeOutBack).start(main.tweenManager);
        }
        else{            
            // Needed after loadWorld detached the processor; without it the world screen would get
            // no gestures.
            Gdx.input.setInputProcessor(detector);
            Tween.to(iconTween, 0, 1).target(1).delay(0.5f).ease(TweenEquations.easeOutBack).start(main.tweenManager);
            screen = WORLD;
            levelTween.setX(Sx);
            exitIconTween.setX(Sx);
            iconTween.setX(Sx);
        }
    }

    /**
     * A world opens only when the tap is inside the carousel band, the carousel is within 30 units
     * of its snap target and x lies between 120 and 680. Like the polled checks, these tests use
     * main.x/main.y rather than the callback's x and y.
     */
    @Override
    public boolean tap(float x, float y, int count, int button) {
        if(active){
            if(screen == WORLD && scrollableArea.contains(main.x, main.y) && Math.abs(menuPos - targetMenuPos) < 30){
                if(main.x > 120 && main.x < 680)loadWorld();
            } else if(screen == SHOP){
                shopTap();
            }
        }
        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }
    
    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        if(active){
            if(screen == WORLD && scrollableArea.contains(main.x, main.y)){
                // Converts pixels per second to layout units per frame. For example, 1750 px/s
                // with Sx = 1 gives 50; decaying 7% per frame, it carries the carousel about
                // 50/0.07 ≈ 714 units, close to two worlds.
                flingVel = velocityX / 35 / Sx;
            } else if(screen == SHOP && shopScrollableRect.contains(main.x, main.y)){
                shopFlingVel = velocityX / 35 / Sx;
            }
        }
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        if(active){
            if(screen == WORLD && scrollableArea.contains(main.x, main.y)){
                // Moves the carousel directly with the finger; updateSwipe's snap waits until
                // main.isTouched is false.
                menuPos += deltaX / Sx;
            } else if(screen == SHOP && shopScrollableRect.contains(main.x, main.y)){
                shopPos += deltaX / Sx;
            }
        }
        return false;
    }
    
    void showLink(){
        // Same guard as the link button's draw, so a tap on the hidden button does nothing.
        if(!main.communicator.hasLink())return;
        main.communicator.showNativeLink();
    }
    
    void playSound(Sound sound, float volume){
        // Skipped when the sound is null or sound is switched off.
        if(sound != null && soundOn){
            sound.play(volume);
        }
    }
}
