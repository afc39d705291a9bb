/*
 * Loads and owns the game's graphics, font, Spine skeletons, sounds, music and level maps. The
 * constructor builds the splash screen and font at once and queues everything else in an
 * AssetManager. update is then called each frame to advance that queue and draw a progress screen.
 * When loading has finished, update fades the screen out, calls createTextures to pull the loaded
 * resources into the public fields, sets done and frees the splash texture. Fields filled by
 * createTextures stay null until done is true. Afterwards loadLevel, loadMenu and loadMusic swap
 * the level map, menu image and active track, and dispose releases what remains.
 */
package landero.nightmare.boyadventure.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SerializationException;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class Assets {

    //loading screen assets
    AssetManager manager;
    /**
     * Becomes true only after createTextures has run and the splash texture has been freed, so the
     * loaded fields can be used from then on.
     */
    public boolean done;
    SpriteBatch batch;
    Texture loadingScreenT;
    public TextureRegion loadingScreenR;
    public TextureRegion loadingProgressHeadR, loadingProgressMidR, loadingProgressEndR;
    public BitmapFont font;
    /**
     * alpha is the loading screen's opacity, faded from 1 to 0 once loading ends; alphaCD is a
     * delay in seconds before that fade, and at its starting value of 0 the fade begins on the
     * first frame after loading finishes.
     */
    float alpha = 1, alphaCD = 0;

    //textures assets
    TextureAtlas items;
    Texture[] gamebgT;
    public TextureRegion springR, whiteR, blackR;
    public TextureRegion arrowR, arrowLeftR, arrowRightR, arrowUpR, arrowDownR, bullet, sliceR;
    public TextureRegion levelBoxR, levelLockedR, worldSelectR, levelSelectR;
    public TextureRegion fireballR, shopR, overlayHorizontalR, overlayVerticalR;
    public TextureRegion ratePromptR;
    public TextureRegion lifeBarR, shieldBarR, bulletBarR, coinBarR, starBarR, starReqR;
    public TextureRegion starWorldR, flashBarR, magnetBarR, saveMeBgR, ballR;
    public TextureRegion swordBarR, cloudR, springBoardR;
    public TextureRegion shieldLoadR, flashLoadR, magnetLoadR, swordLoadR;
    /**
     * Each array length fixes how many numbered atlas regions loadArray looks up, so coinR's 21
     * slots read coin0 to coin20.
     */
    public TextureRegion keyR[] = new TextureRegion[4];
    public TextureRegion gamebgR[] = new TextureRegion[6];
    public TextureRegion worldR[] = new TextureRegion[4];
    public TextureRegion coinR[] = new TextureRegion[21];
	public TextureRegion expR[] = new TextureRegion[7];
    public TextureRegion starCollectedR[] = new TextureRegion[3];
    public TextureRegion fishR[] = new TextureRegion[2];
    public TextureRegion fishRedR[] = new TextureRegion[2];
    public TextureRegion fishTealR[] = new TextureRegion[2];
    public TextureRegion coinBoxR[] = new TextureRegion[11];
    public TextureRegion randomBoxR[] = new TextureRegion[9];
    public TextureRegion shopIconR[] = new TextureRegion[6];
    public TextureRegion menuR;
    public TextureRegion starR, starEmptyR, soundOffR, musicOffR, musicOnR;
    public TextureRegion soundOnR, notifOnR, notifOffR, timerOutlineR;
    public TextureRegion powerSpeedR, powerShieldR, powerHealthR, powerMagnetR, powerSwordR, powerCannonR;
    public TextureRegion powerUpBtnR[] = new TextureRegion[4];
    public TextureRegion buttonShootR;
    public TextureRegion powerGlowR, randomBoxDepletedR;
    public TextureRegion saveMeBtnR, movieMeBtnR;
    public TextureRegion nativeAdBg, nativeAdImgR, glowR, iconRateR;
    public TextureRegion shopEmptyR, shopFilledR, boughtR, buyR, shopItemBgR;
    public TextureRegion moreBtnR;
    public TextureRegion shopBtnR;

    //spine skeletons
    public SkeletonData crabData, venusData, playerData, shooterData, ghostData;
    public SkeletonData turtleData, birdData, treasureData, victoryData;

    //sounds effects
    public Sound victoryS, jumpS, coinS, springS, breakWeakS, starS, splashS;
    public Sound blockS, hurtS, treasureS, fallS, purchaseS;
    public Sound power_hitS, power_takeS;
    public Sound swordS, boomS;
    public Sound coinBoxS, keyS, fireballS, lockS, cannonS, enemy_hitS;
    /**
     * Eight tracks, read from music/music0.ogg to music/music7.ogg, so valid loadMusic indexes are
     * 0 to 7.
     */
    Music music[] = new Music[8];
    public Music activeMusic;
    /**
     * -1 matches no track, so the first loadMusic call always switches.
     */
    private int currentTrack = -1;

    public Assets(SpriteBatch batch) {
        this.batch = batch;
        manager = new AssetManager();

        // The splash texture and font are loaded synchronously because draw uses them while the
        // AssetManager still has nothing ready.
        loadingScreenT = new Texture(Gdx.files.internal("splash.png"));
        // splash.png holds the 800x480 background, with the progress bar's left cap, stretchable
        // middle and right cap to its right at x 810, 820 and 870.
        loadingScreenR = new TextureRegion(loadingScreenT, 0, 0, 800, 480);
        loadingProgressHeadR = new TextureRegion(loadingScreenT, 810, 0, 10, 53);
        loadingProgressMidR = new TextureRegion(loadingScreenT, 820, 0, 50, 53);
        loadingProgressEndR = new TextureRegion(loadingScreenT, 870, 0, 10, 53);
        // This font texture is built directly rather than taken from the manager, even though the
        // manager also queues font.png; the two are separate textures.
        Texture t = new Texture(Gdx.files.internal("font.png"));
        t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        font = new BitmapFont(Gdx.files.internal("font.fnt"),
                new TextureRegion(t, 0, 0, 512, 512), false);

        gamebgT = new Texture[6];
        // manager.load only queues; nothing is read until update calls manager.update, and
        // createTextures fetches each result by the same path.
        manager.load("items.pack", TextureAtlas.class);
        manager.load("shop.pack", TextureAtlas.class);
        manager.load("font.png", Texture.class);
        manager.load("player/skeleton.atlas", TextureAtlas.class);
        manager.load("venus/skeleton.atlas", TextureAtlas.class);
        manager.load("archer/skeleton.atlas", TextureAtlas.class);
        manager.load("frog/skeleton.atlas", TextureAtlas.class);
        manager.load("ghost/skeleton.atlas", TextureAtlas.class);
        manager.load("turtle/skeleton.atlas", TextureAtlas.class);
        manager.load("bird/skeleton.atlas", TextureAtlas.class);
        manager.load("treasure/skeleton.atlas", TextureAtlas.class);
        manager.load("victory/skeleton.atlas", TextureAtlas.class);

        manager.load("sounds/trampoline.ogg", Sound.class);
        manager.load("sounds/jump.ogg", Sound.class);
        manager.load("sounds/coin.ogg", Sound.class);
        manager.load("sounds/coinBox.ogg", Sound.class);
        manager.load("sounds/block.ogg", Sound.class);
        manager.load("sounds/key.ogg", Sound.class);
        manager.load("sounds/weak.ogg", Sound.class);
        manager.load("sounds/splash.ogg", Sound.class);
        manager.load("sounds/hurt.ogg", Sound.class);
        manager.load("sounds/treasure.ogg", Sound.class);
        manager.load("sounds/fireball.ogg", Sound.class);
        manager.load("sounds/lock.ogg", Sound.class);
        manager.load("sounds/gameover.ogg", Sound.class);
        manager.load("sounds/star.ogg", Sound.class);
        manager.load("sounds/levelup.ogg", Sound.class);
        manager.load("sounds/purchase.ogg", Sound.class);
        manager.load("sounds/power_hit.ogg", Sound.class);
        manager.load("sounds/power_take.ogg", Sound.class);
        manager.load("sounds/rifle.ogg", Sound.class);
        manager.load("sounds/boom.ogg", Sound.class);
        manager.load("sounds/enemy_hit.ogg", Sound.class);


        // Queues music/music0.ogg through music/music7.ogg, matching the array length.
        for (int i = 0; i < music.length; i++) {
            manager.load("music/music" + i + ".ogg", Music.class);
        }

        // The six backgrounds are loaded directly rather than queued, so they exist at
        // construction; createTextures later wraps them in regions.
        for (int i = 0; i < gamebgT.length; i++) {
            gamebgT[i] = new Texture(Gdx.files.internal("gamebg" + i + ".png"));
            gamebgT[i].setFilter(TextureFilter.Linear, TextureFilter.Linear);
        }
    }

    /**
     * The first manager.update advances loading by one step; after drawing, the second call
     * advances again and its return value reports whether the whole queue is finished.
     */
    public void update(float deltaTime) {
        manager.update();
        draw();
        if (manager.update()) {
            alphaCD -= deltaTime;
            if (alphaCD <= 0) {
                // At 1.2 per second the fade lasts about 0.83 s; with deltaTime 1/60, alpha drops
                // 0.02 a frame, so roughly 50 frames.
                alpha -= deltaTime * 1.2f;
                if (alpha < 0) {
                    alpha = 0;
                    // Order matters: the fields are filled before done is set, and the splash
                    // texture is freed last, so draw must not run again after this call.
                    createTextures();
                    done = true;
                    disposeLoading();
                }
            }
        }
    }

    /**
     * Loads the requested level's map into map, or the next one that parses, and returns the
     * number actually loaded. Only a SerializationException counts as a failed level. The count
     * wraps from 31 to 0, so a failing loadLevel(31) tries 0 next, and a level above 31 is tried
     * once before the wrap. If no level from 0 to 31 parses, the loop never returns.
     */
    public int loadLevel(int level) {
        while (!getLevel(level)) {
            level++;
            if (level >= 32) {
                level = 0;
            }
        }
        return level;
    }

    /**
     * Stores the parsed map in the map field as a side effect, replacing the reference only on
     * success.
     */
    boolean getLevel(int level) {
        try {
            map = new TmxMapLoader().load("levels/level" + level + ".tmx");
        } catch (SerializationException e) {
            return false;
        }
        return true;
    }

    /**
     * true loads menu.png and builds the 800x480 menuR; false disposes that texture, so it must
     * follow a true call, and menuR still refers to the freed texture afterwards.
     */
    public void loadMenu(boolean load) {
        if (load) {
            menuT = new Texture(Gdx.files.internal("menu.png"));
            menuT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
            menuR = new TextureRegion(menuT, 0, 0, 800, 480);
        } else {
            menuT.dispose();
        }
    }

    /**
     * Set by getLevel and released by dispose.
     */
    public TiledMap map;
    Texture menuT, shopT;

    public void draw() {
        batch.begin();
        // The background is drawn without blending while fully opaque; during the fade the batch
        // tint carries alpha, and that tint also applies to the progress bar drawn before it is
        // reset.
        if (alpha == 1) {
            batch.disableBlending();
        } else {
            batch.setColor(1, 1, 1, alpha);
        }
        batch.draw(loadingScreenR, 0, 0);
        batch.enableBlending();
        batch.draw(loadingProgressHeadR, 62, 55.5f);
        // The middle piece is stretched to 655 pixels times progress and the end cap sits right
        // after it; at progress 0.5 the middle is 327.5 wide and the cap starts at x 399.5.
        batch.draw(loadingProgressMidR, 72, 55.5f, 655 * manager.getProgress(), 53);
        batch.draw(loadingProgressEndR, 72 + 655 * manager.getProgress(), 55.5f);

        // The batch is shared, so it is set back to opaque for later callers.
        batch.setColor(1, 1, 1, 1);

        font.setColor(1, 1, 1, alpha);
        // This scale stays on the font after the call returns.
        font.getData().setScale(0.6f);
        // The percentage is truncated, so a progress of 0.999 shows 99%; the text is centred in a
        // 400-wide box starting at x 200.
        font.draw(batch, "LOADING..." + (int) (manager.getProgress() * 100) + "%", 200, 100, 400, Align.center, false);
        font.setColor(1, 1, 1, 1);
        batch.end();
    }

    /**
     * Requires the manager to have finished loading, because manager.get fails for assets that are
     * not yet loaded; update calls this only after manager.update returns true.
     */
    void createTextures() {
	items = manager.get("items.pack", TextureAtlas.class);

        // Some regions come from the Spine atlases rather than items.pack.
        bullet = manager.get("archer/skeleton.atlas", TextureAtlas.class).findRegion("1_bullet");
        sliceR = manager.get("player/skeleton.atlas", TextureAtlas.class).findRegion("slice");
        ballR = manager.get("player/skeleton.atlas", TextureAtlas.class).findRegion("bullet");
        springR = items.findRegion("spring");
        springBoardR = items.findRegion("springBoard");
        fireballR = items.findRegion("fireball");
        starR = items.findRegion("star");
        starEmptyR = items.findRegion("starEmpty");
        lifeBarR = items.findRegion("lifeBar");
        bulletBarR = items.findRegion("bulletBar");
        coinBarR = items.findRegion("coinBar");
        starBarR = items.findRegion("starBar");
        shieldBarR = items.findRegion("shieldBar");
        shieldLoadR = items.findRegion("shieldLoading");
        flashBarR = items.findRegion("flashBar");
        flashLoadR = items.findRegion("flashLoading");
        magnetBarR = items.findRegion("magnetBar");
        magnetLoadR = items.findRegion("magnetLoading");
        swordBarR = items.findRegion("swordBar");
        swordLoadR = items.findRegion("swordLoading");
        soundOnR = items.findRegion("soundOn");
        soundOffR = items.findRegion("soundOff");
        musicOnR = items.findRegion("musicOn");
        notifOnR = items.findRegion("notifOn");
        notifOffR = items.findRegion("notifOff");
        musicOffR = items.findRegion("musicOff");
        iconRateR = items.findRegion("iconRate");
        levelLockedR = items.findRegion("levelLocked");
        arrowR = items.findRegion("arrow");

        overlayHorizontalR = items.findRegion("overlayHorizontal");
        overlayVerticalR = items.findRegion("overlayVertical");
        // flip changes the region object the atlas returns, so every user of these fields sees the
        // flipped orientation.
        overlayHorizontalR.flip(false, true);
        overlayVerticalR.flip(true, false);

        arrowLeftR = items.findRegion("arrowLeft");
        arrowRightR = items.findRegion("arrowRight");
        arrowUpR = items.findRegion("arrowUp");
        arrowDownR = items.findRegion("arrowDown");
        starWorldR = items.findRegion("starWorld");
        starReqR = items.findRegion("starReq");
        glowR = items.findRegion("glowing");
        moreBtnR = items.findRegion("moreBtn");
        shopBtnR = items.findRegion("shopBtn");
        ratePromptR = items.findRegion("ratePrompt");
        powerSpeedR = items.findRegion("powerSpeed");
        powerCannonR = items.findRegion("powerCannon");
        powerShieldR = items.findRegion("powerShield");
        powerHealthR = items.findRegion("powerHealth");
        powerMagnetR = items.findRegion("powerMagnet");
        powerSwordR = items.findRegion("powerSword");
        powerGlowR = items.findRegion("powerGlow");
        buttonShootR = items.findRegion("buttonShoot");
        randomBoxDepletedR = items.findRegion("randomBoxDepleted");
        cloudR = items.findRegion("cloud");
        levelBoxR = items.findRegion("levelBox");
        worldSelectR = items.findRegion("worldSelect");
        levelSelectR = items.findRegion("levelSelect");
        nativeAdBg = items.findRegion("nativeBg");
        saveMeBtnR = items.findRegion("saveBtn");
        movieMeBtnR = items.findRegion("movieBtn");
        saveMeBgR = items.findRegion("lastChanceBg");
        timerOutlineR = items.findRegion("timerOutline");
        shopItemBgR = items.findRegion("itemBg");
        shopFilledR = items.findRegion("filled");
        shopEmptyR = items.findRegion("empty");
        buyR = items.findRegion("buyBtn");
        boughtR = items.findRegion("bought");
        // These two 2x2 regions use textures created here, outside the manager, so manager.clear
        // does not release them.
        blackR = new TextureRegion(new Texture(Gdx.files.internal("black.png")), 0, 0, 2, 2);
        whiteR = new TextureRegion(new Texture(Gdx.files.internal("whiteT.png")), 0, 0, 2, 2);
        loadArray(coinBoxR, "coinBox");
        loadArray(fishR, "fish");
        loadArray(fishRedR, "fishRed");
        loadArray(fishTealR, "fishTeal");
        loadArray(keyR, "key");
        loadArray(worldR, "world");
        loadArray(coinR, "coin");
		loadArray(expR, "exp");
        loadArray(starCollectedR, "starCollected");
        // Atlas names need not match the field: randomBoxR reads power_up0 to power_up8 and
        // powerUpBtnR reads power0 to power3.
        loadArray(randomBoxR, "power_up");
        loadArray(powerUpBtnR, "power");
        // loadShopArray also reads from items, not from shop.pack.
        loadShopArray(shopIconR, "icon");

        // The scale is applied to each skeleton's data as it is read, so the player is built at
        // 0.14 of its authored size, while scale 1 leaves venus, archer, treasure and victory
        // unchanged.
        crabData = getSpineData("frog", 0.35f);
        venusData = getSpineData("venus", 1);
        playerData = getSpineData("player", 0.14f);
        shooterData = getSpineData("archer", 1);
        ghostData = getSpineData("ghost", 0.48f);
        turtleData = getSpineData("turtle", 0.45f);
        birdData = getSpineData("bird", 0.85f);
        treasureData = getSpineData("treasure", 1);
        victoryData = getSpineData("victory", 1);

        springS = manager.get("sounds/trampoline.ogg", Sound.class);
        jumpS = manager.get("sounds/jump.ogg", Sound.class);
        coinS = manager.get("sounds/coin.ogg", Sound.class);
        coinBoxS = manager.get("sounds/coinBox.ogg", Sound.class);
        blockS = manager.get("sounds/block.ogg", Sound.class);
        keyS = manager.get("sounds/key.ogg", Sound.class);
        breakWeakS = manager.get("sounds/weak.ogg", Sound.class);
        splashS = manager.get("sounds/splash.ogg", Sound.class);
        hurtS = manager.get("sounds/hurt.ogg", Sound.class);
        treasureS = manager.get("sounds/treasure.ogg", Sound.class);
        fireballS = manager.get("sounds/fireball.ogg", Sound.class);
        lockS = manager.get("sounds/lock.ogg", Sound.class);
        fallS = manager.get("sounds/gameover.ogg", Sound.class);
        starS = manager.get("sounds/star.ogg", Sound.class);
        victoryS = manager.get("sounds/levelup.ogg", Sound.class);
        purchaseS = manager.get("sounds/purchase.ogg", Sound.class);
        power_hitS = manager.get("sounds/power_hit.ogg", Sound.class);
        power_takeS = manager.get("sounds/power_take.ogg", Sound.class);
        cannonS = manager.get("sounds/rifle.ogg", Sound.class);
        // swordS and fireballS get the same Sound instance from the same path.
        swordS = manager.get("sounds/fireball.ogg", Sound.class);
        boomS = manager.get("sounds/boom.ogg", Sound.class);
        enemy_hitS = manager.get("sounds/enemy_hit.ogg", Sound.class);

        for (int i = 0; i < music.length; i++) {
            music[i] = manager.get("music/music" + i + ".ogg", Music.class);
        }

        for (int i = 0; i < gamebgR.length; i++) {
            // Each background region is the top-left 800x480 of its texture.
            gamebgR[i] = new TextureRegion(gamebgT[i], 800, 480);
        }
    }

    /**
     * Expects name/skeleton.atlas to be loaded in the manager, and reads name/skeleton.json
     * against that atlas.
     */
    SkeletonData getSpineData(String name, float scale) {
        SkeletonJson json = new SkeletonJson(manager.get(name + "/skeleton.atlas", TextureAtlas.class));
        json.setScale(scale);
        return json.readSkeletonData(Gdx.files.internal(name + "/skeleton.json"));
    }

    /**
     * Switches activeMusic only when track differs from the current one. The previous track is
     * stopped, and the new one is set to volume 0 but not started, so the caller must start it and
     * raise the volume. Asking for the same track again changes nothing.
     */
    public void loadMusic(int track) {
        if (currentTrack != track) {
            currentTrack = track;
            if (activeMusic != null) {
                activeMusic.stop();
            }
            activeMusic = music[track];
            activeMusic.setVolume(0);
        }
    }

    /**
     * Fills each slot with the atlas region named item followed by the index, so a 4-slot array
     * with key reads key0 to key3; a name missing from the atlas leaves null in that slot.
     */
    void loadArray(TextureRegion[] regions, String item) {
        for (int i = 0; i < regions.length; i++) {
            regions[i] = items.findRegion(item + i);
        }
    }

    void loadShopArray(TextureRegion[] regions, String item) {
        for (int i = 0; i < regions.length; i++) {
            regions[i] = items.findRegion(item + i);
        }
    }

    void loadTexture(Texture[] texture, String item) {
        for (int i = 0; i < texture.length; i++) {
            texture[i] = new Texture(Gdx.files.internal(item + i));
        }
    }

    public float getTextureWidth(TextureRegion region) {
        return region.getRegionWidth();
    }

    public float getTextureHeight(TextureRegion region) {
        return region.getRegionHeight();
    }

    /**
     * clear() unloads what the manager loaded; the textures created directly here and the current
     * map are freed one by one.
     */
    public void dispose() {
	manager.clear();
        for (Texture texture : gamebgT) texture.dispose();
        font.getRegion().getTexture().dispose();
        if (blackR != null) blackR.getTexture().dispose();
        if (whiteR != null) whiteR.getTexture().dispose();
        if (map != null) map.dispose();
    }

    /**
     * Only the splash texture is freed here; the loading regions still refer to it, while the font
     * is kept for later use.
     */
    void disposeLoading() {
        loadingScreenT.dispose();
    }
}
