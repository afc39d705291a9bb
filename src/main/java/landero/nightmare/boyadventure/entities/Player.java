/*
 * Runs the player character of a tile-based platformer: touch and keyboard input, walking,
 * jumping, ladder climbing, collisions with map tiles and game objects, power-ups, shooting,
 * damage and death, and the Spine skeleton that draws it. Each frame the owner calls update, which
 * stores the frame time, advances the animation state and power-up timers, and then runs the
 * death, ladder or walking path. After that it re-samples the tile under the player for keys,
 * doors, water and stars, and draw renders the skeleton where it is told. Position lives in
 * boundingBox, which the move and collision methods edit in place, while velocityY, the jump
 * counters and flags such as onGround, offCliff and fall carry state between those methods within
 * and across frames. A new Player has alive false and zero lives until reset sets them, and touch
 * input only arrives once handleMultiTouch installs the player's input adapter.
 */
package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;

import java.util.Random;

import landero.nightmare.boyadventure.Main;
import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.blueprints.HorizontalEnemy;
import landero.nightmare.boyadventure.screens.Game;
import landero.nightmare.boyadventure.screens.Menu;
import landero.nightmare.boyadventure.utils.Assets;
import landero.nightmare.boyadventure.utils.TiledHelper;
import landero.nightmare.boyadventure.values.Physics;

public class Player {
    /**
     * These ids double as Spine track numbers. Each power-up loops its animation on its own track,
     * so removePower can clear exactly that track while track 0 keeps the body animation. CLIMB
     * and SHOT are the climb's and a shot's own tracks.
     */
    private static final int WEAPON = 1;
    private static final int SHIELD = 2;
    private static final int FLASH = 3;
    private static final int MAGNET = 4;
    private static final int SWORD = 5;
    private static final int LIFE = 6;
    private static final int CLIMB = 7;
    private static final int SHOT = 8;

    /**
     * Upward speed in units per second given by a jump. moveVertically also stops adding gravity
     * once velocityY is at or below its negative, which caps the fall speed at about this value.
     */
    private static final float JUMP_VEL = 500;
    /**
     * jumping is set by jump and cleared on landing. fall is set once the descent starts. onGround
     * is cleared at the start of each verticalCollision and set again by playerOnGround. offCliff
     * is true when no blocked tile lies just below either bottom corner. checkGround arms
     * updateLastStep. saveMe is raised by the animation's "die" event.
     */
    public boolean jumping, fall, onGround, offCliff, checkGround,
        inWater, highJump, saveMe, alive, onVerticalPlatformGoingDown;
    /**
     * tileX and tileY are recomputed in update after movement, from the box's centre x and from 21
     * units above its bottom. timesJumped runs from 0 to 2, and 2 blocks any further jump until
     * playerOnGround resets it.
     */
    public int tileX, tileY, timesJumped, highJumpFrame, lives;
    /**
     * The power-up timers hold seconds left and are counted down by updatePowerUps. Each total
     * value keeps the full duration set at activation, beside the time that remains.
     */
    public float powerUpInvincibleT = 0, totalShieldT,
        totalSwordT, totalFlashT,
        totalMagnetT, powerUpSwordT,
        powerUpMagnetT, powerUpSpeedT,
        saveMeT, fadeTimer, velocityY;

    /**
     * jumpAlphaResetT is the time left before the jump button fades back to 0.4. singleTileTimer
     * is how long the player has stood on one weak tile. immortalTimer is the post-hit
     * invulnerability. cloudT drives the fade and growth of the puff drawn after a power change.
     */
    float eyeTouchedT = 0, smileT, waitIdleT = 0,
        jumpAlphaResetT, singleTileTimer, immortalTimer, cloudT;
    /**
     * oldState caches the last name requested through the two-argument setAnimation. A repeated
     * request for the same name is ignored even after that animation has finished playing. curSkin
     * does the same for setSkin.
     */
    private String oldState = "idle", curSkin = "";

    /**
     * playerSpd is reset to 270 units per second on every walking frame. blinkT is the countdown
     * to the next eye blink.
     */
    float playerSpd, blinkT;
    private static final float SPEED_AMOUNT = 10,
        SHIELD_AMOUNT = 10,
        MAGNET_AMOUNT = 10,
        SWORD_AMOUNT = 10;

    /**
     * Drives track 0, the body animation. It compares against the cached name rather than the live
     * track, so any name other than the last one requested restarts immediately.
     */
    public void setAnimation(String animation, boolean loop) {
        if (oldState.equals(animation)) return;
        oldState = animation;
        state.setAnimation(0, animation, loop);
    }

    /**
     * Unlike the track-0 version, this one checks the live track through anim, so an entry that
     * has ended or been cleared can be set again with the same name.
     */
    public void setAnimation(int track,String animation,
                             boolean loop) {
        if (anim(animation, track)) return;
        state.setAnimation(track, animation,loop);
    }

    /**
     * Only the event callback does anything. It reacts to named events keyed in the Spine data.
     * "die" raises saveMe with a 3-second saveMeT. "slice" puts the looping "sword" animation back
     * on the sword track after the one-shot "slice" that updateShooting starts.
     */
    private AnimationState.AnimationStateListener listener = new AnimationState.AnimationStateListener() {
        public void complete (AnimationState.TrackEntry entry) { }
        public void dispose (AnimationState.TrackEntry entry) { }
        public void end (AnimationState.TrackEntry entry) { }
        public void interrupt (AnimationState.TrackEntry entry) { }
        public void start (AnimationState.TrackEntry entry) { }

        @Override
        public void event(AnimationState.TrackEntry entry, Event event) {
            if (event.getData().getName().equals("die")) {
                saveMe = true;
                saveMeT = 3;
            }
            else if (event.getData().getName().equals("slice")) {
                setAnimation(SWORD, "sword", true);
            }
        }
    };
    /**
     * eye_origin and eye_target are used only by moveEyesRandomly. eye_open remembers which eye
     * attachment was showing before a blink, so updateEyes can restore it afterwards.
     */
    Vector2 eye_origin, eye_target;
    Random gen = new Random();
    float eyeCD, eyeT;
    String eye_open;
    float prevSkelX, prevSkelY;
    Preferences prefs;


    /**
     * A value of -1 means the control is free. Otherwise it holds the index of the pointer
     * pressing it, and the polling code treats any value above -1 as pressed.
     */
    public int rightPointer = -1, leftPointer = -1,
        upPointer = -1, downPointer = -1, shootPointer = -1;
    /**
     * One slot per power-up button, indexed as activatePowerUp reads them: 0 speed, 1 magnet, 2
     * shield, 3 sword.
     */
    public int[] powerUpPointer = {-1, -1, -1, -1};


    /**
     * Indexed by the integer stored in a "key" tile property, and consumed by a "chest" tile
     * carrying the same number.
     */
    public boolean keyObtained[] = new boolean[4];
    /**
     * These hold the platform rectangle met in this check and in the previous one.
     * verticalCollision compares them by reference to tell when the player stands on the same
     * platform twice in a row.
     */
    Rectangle boxCollision = new Rectangle(),
        prevBoxColl = new Rectangle();
    /**
     * The player's world position and size. Every movement and collision step edits it directly,
     * and tile coordinates, pickups and the cloud puff are all derived from it.
     */
    public Rectangle boundingBox = new Rectangle();
    /**
     * Touch coordinates are scaled onto an 800 by 480 space and flipped vertically, because screen
     * y grows downward while the button shapes are tested with y growing upward.
     */
    private InputAdapter playerInput = new InputAdapter() {
        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            // Only pointers 0 to 4 are tracked. Others are ignored but still reported as handled.
            if (pointer < 5) {
                // On a 1600 by 960 screen, a touch at (400, 960) maps to (200, 0).
                float x = screenX * 800f / Gdx.graphics.getWidth();
                float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();

                // These tests are independent, so a touch inside overlapping shapes claims every
                // control it falls in.
                if (game.leftCirc.contains(x, y)) {
                    leftPointer = pointer;
                }
                if (game.rightCirc.contains(x, y)) {
                    rightPointer = pointer;
                }
                if (game.upCirc.contains(x, y)) {
                    upPointer = pointer;
                }
                if (game.downCirc.contains(x, y)) {
                    downPointer = pointer;
                }
                if (game.shootCirc.contains(x, y)) {
                    shootPointer = pointer;
                }


                // Power-up buttons only remember the pointer here. Activation waits for the
                // release in touchUp.
                for (int j = 0; j < 4; j++) {
                    if (game.powerUpBtnRect[j].contains(x, y)) {
                        powerUpPointer[j] = pointer;
                    }
                }
            }
            // Returning true marks the event as consumed.
            return true;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            if (pointer < 5) {
                float x = screenX * 800f / Gdx.graphics.getWidth();
                float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();

                // A release frees every control held by this pointer, wherever the finger ends up.
                if (leftPointer == pointer) leftPointer = -1;
                if (rightPointer == pointer) rightPointer = -1;
                if (upPointer == pointer) upPointer = -1;
                if (downPointer == pointer) downPointer = -1;
                if (shootPointer == pointer) shootPointer = -1;

                // The power-up fires only if the finger lifts while still inside the button it
                // pressed, so sliding off cancels it.
                for (int j = 0; j < 4; j++) {
                    if (powerUpPointer[j] == pointer) {
                        if (game.powerUpBtnRect[j].contains(x, y)) {
                            activatePowerUp(j);
                        }
                        powerUpPointer[j] = -1;
                    }
                }
            }
            return true;
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            if (pointer < 5) {

                float x = screenX * 800f / Gdx.graphics.getWidth();
                float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();
                // Sliding a held finger from right to left or from left to right hands the control
                // over, and up and down work the same way. Sliding onto any other control changes
                // nothing.
                if (pointer == rightPointer) {
                    if (game.leftCirc.contains(x, y)) {
                        leftPointer = pointer;
                        rightPointer = -1;
                    }
                } else if (pointer == leftPointer) {
                    if (game.rightCirc.contains(x, y)) {
                        rightPointer = pointer;
                        leftPointer = -1;
                    }
                }

                if (pointer == upPointer) {
                    if (game.downCirc.contains(x, y)) {
                        downPointer = pointer;
                        upPointer = -1;
                    }
                } else if (pointer == downPointer) {
                    if (game.upCirc.contains(x, y)) {
                        upPointer = pointer;
                        downPointer = -1;
                    }
                }
            }
            return true;
        }
    };

    /**
     * Needs at least one power-up of that kind, counting those gained in this run plus saved ones.
     * Button indices differ from the track ids: button 0 starts FLASH, 1 MAGNET, 2 SHIELD and 3
     * SWORD. Each activation also calls game.getPowerUp with false.
     */
    private void activatePowerUp(int btn) {
        if (game.powerUpGained[btn] + game.savedPowerUp[btn] <= 0) return;
        switch (btn) {
            case 0: // speed
                addPowerUp(FLASH);
                game.getPowerUp(0, false);
                break;
            case 1: // magnet
                addPowerUp(MAGNET);
                game.getPowerUp(1, false);
                break;
            case 2: // shield
                addPowerUp(SHIELD);
                game.getPowerUp(2, false);
                break;
            case 3: // sword
                addPowerUp(SWORD);
                game.getPowerUp(3, false);
                break;
        }
    }

    /**
     * Handles a pickup. WEAPON and LIFE take effect at once through addPowerUp. The four timed
     * power-ups only pass their button index to game.getPowerUp with true, and start later when
     * that button is tapped. Ids no case lists do nothing.
     */
    public void getPowerUp(int powerUp) {
        switch (powerUp) {
            case WEAPON:
            case LIFE:
                addPowerUp(powerUp);
                break;
            case SHIELD:
                game.getPowerUp(2, true);
                break;
            case FLASH:
                game.getPowerUp(0, true);
                break;
            case MAGNET:
                game.getPowerUp(1, true);
                break;
            case SWORD:
                game.getPowerUp(3, true);
                break;
        }
    }

    /**
     * Starts an effect. Every call, even with an id no case handles, ends with the pickup sound
     * and a 1.1-second cloud puff.
     */
    public void addPowerUp(int powerUp) {
        switch (powerUp) {
            case WEAPON:
                game.buttonTarAlpha[Game.B_ATK] = 0.8f;
                // Each pickup adds 5 bullets plus 5 per unlock level. buttonTarAlpha[B_ATK] at 0.8
                // shows the shoot button.
                bullets += main.menu.itemUnlock[Menu.WEAPON] * 5 + 5;
                // The floating text repeats the same count, so unlock level 2 shows "15 Bullets".
                game.floatText(boundingBox.x, boundingBox.y, 5 + main.menu.itemUnlock[Menu.WEAPON] * 5
                    + " Bullets");
                setAnimation(WEAPON, "gun", true);
                break;
            case SHIELD:
                // Each timed power-up lasts 10 s plus 10 s per unlock level. With
                // itemUnlock[Menu.SHIELD] = 2 the shield lasts 30 s.
                totalShieldT = 10 + main.menu.itemUnlock[Menu.SHIELD] * 10;
                // The shield is the powerUpInvincibleT timer, which died checks before an enemy
                // hit costs a life.
                powerUpInvincibleT = totalShieldT;
                game.floatText(boundingBox.x, boundingBox.y, "Shield Activated");
                setAnimation(SHIELD, "shield", true);
                // Shield and flash switch the music, and removePower later puts back the level's
                // track.
                assets.loadMusic(Main.MUSIC_IMMORTAL);
                break;
            case FLASH:
                totalFlashT = 10 + main.menu.itemUnlock[Menu.FLASH] * 10;
                powerUpSpeedT = totalFlashT;
                game.floatText(boundingBox.x, boundingBox.y, "Flash Activated");
                setAnimation(FLASH, "flash", true);
                assets.loadMusic(Main.MUSIC_SPEED);
                break;
            case MAGNET:
                totalMagnetT = 10 + main.menu.itemUnlock[Menu.MAGNET] * 10;
                powerUpMagnetT = totalMagnetT;
                game.floatText(boundingBox.x, boundingBox.y, "Magnet Activated");
                setAnimation(MAGNET, "magnet", true);
                break;
            case SWORD:
                totalSwordT = 10 + main.menu.itemUnlock[Menu.SWORD] * 10;
                powerUpSwordT = totalSwordT;
                // The sword also shows the attack button, because updateShooting fires slices
                // through it.
                game.buttonTarAlpha[Game.B_ATK] = 0.8f;
                game.floatText(boundingBox.x, boundingBox.y, "Sword Activated");
                setAnimation(SWORD, "sword", true);
                break;
            case LIFE:
                // No upper limit is applied to lives here.
                lives++;
                game.floatText(boundingBox.x, boundingBox.y, "1 Life");
                break;
        }
        game.playSound(assets.power_takeS, 1);
        cloudT = 1.1f;
    }

    /**
     * Ticks each running timer by delta, which update stores just before this call. When a timer
     * crosses zero, removePower clears that effect's track. Timers already at zero or below are
     * left alone, so each expiry fires once. While dead nothing runs, so the timers pause.
     */
    public void updatePowerUps() {
        if (!alive) return;
        if (powerUpInvincibleT > 0) {
            powerUpInvincibleT -= delta;
            if (powerUpInvincibleT <= 0) {
                removePower(SHIELD);
            }
        }
        if (powerUpSpeedT > 0) {
            powerUpSpeedT -= delta;
            if (powerUpSpeedT <= 0) {
                removePower(FLASH);
            }
        }

        if (powerUpMagnetT > 0) {
            powerUpMagnetT -= delta;
            if (powerUpMagnetT <= 0) {
                removePower(MAGNET);
            }
        }

        if (powerUpSwordT > 0) {
            powerUpSwordT -= delta;
            if (powerUpSwordT <= 0) {
                // When the sword ends, the attack button stays visible only if bullets remain for
                // the gun.
                game.buttonTarAlpha[Game.B_ATK]  = bullets>0 ? 0.8f : 0;
                removePower(SWORD);
            }
        }
    }

    /**
     * Clears the animation track numbered by the power id and restores the music for
     * game.levelType. It does this for every power, including magnet and sword, which never
     * changed the music.
     */
    private void removePower(int powerID) {
        state.clearTrack(powerID);
        assets.loadMusic(Game.MUSIC_BY_LEVEL_TYPE[game.levelType]);
        game.playSound(assets.power_takeS, 1);
        cloudT = 1.1f;
    }

    public Skeleton skel;
    private InputProcessor inputHandler;
    public AnimationState state;
    public int prevSingleTile, bullets;

    /**
     * Takes Assets, the SpriteBatch, the TiledHelper and Game from Main, so main.game must already
     * exist. Skeleton and AnimationState are built from the same skeleton data, and the listener
     * is attached before idle starts on track 0. The bullet count is carried over from
     * main.getBullets().
     */
    public Player(Main _main) {
        main=_main;
        assets=main.a;batch=main.b;
        tiledHelper=main.game.th;
        game=main.game;
        skel = new Skeleton(assets.playerData); // Skeleton holds skeleton
        // state and buffers for drawing.
        state = new AnimationState(new AnimationStateData(assets.playerData));
        state.addListener(listener);
        state.setAnimation(0, "idle", true);
        // This starting value matches no tile column. checkForWeakBlock later uses -999 as its own
        // marker for no tile.
        prevSingleTile= -9999;
        inputHandler = playerInput;
        lastGround = new Vector2();
        blinkT = 2f;
        bullets = main.getBullets();
    }

    /**
     * Makes the player's adapter the only global input processor, so whatever processor was
     * installed before stops receiving events.
     */
    public void handleMultiTouch() {
        Gdx.input.setInputProcessor(inputHandler);
    }

    Main main;
    Assets assets;
    SpriteBatch batch;
    TiledHelper tiledHelper;
    /**
     * Places the skeleton 4 units below the given point, applies the current animation and updates
     * world transforms before rendering. dt is used only by the cloud.
     */
    public void draw(float x, float y, float dt) {
        skel.setX(x);
        skel.setY(y - 4);
        state.apply(skel);
        skel.updateWorldTransform();
        main.renderer.draw(batch, skel);
        if (cloudT > 0) {
                cloudT -= dt;
                // Alpha follows cloudT clamped to 0..1, and scale grows as 1 + (1 - alpha). From
                // 1.1 the puff holds full alpha at scale 1 for 0.1 s. At cloudT 0.5 it is half
                // transparent at scale 1.5, and it vanishes at scale 2.
                float newA = MathUtils.clamp(cloudT, 0, 1);
                batch.setColor(1, 1, 1, newA);
                batch.draw(assets.cloudR, boundingBox.x + boundingBox.width/2 - assets.getTextureWidth(assets.cloudR) / 2,
                    boundingBox.y + boundingBox.height/2 - assets.getTextureHeight(assets.cloudR)/2,
                    assets.getTextureWidth(assets.cloudR)/2, assets.getTextureHeight(assets.cloudR)/2,
                    assets.getTextureWidth(assets.cloudR),
                    assets.getTextureHeight(assets.cloudR),
                    1 + (1 - newA),
                    1 + (1 - newA), 0);
                // Restores white so later batch draws are not tinted.
                batch.setColor(1, 1, 1, 1);
        }
    }

    /**
     * Scales the root bone on both axes. The change shows on the next updateWorldTransform in
     * draw.
     */
    public void setSize(float s) {
        skel.findBone("root").setScaleX(s);
        skel.findBone("root").setScaleY(s);
    }

    public void setRotation(float rot) {
        if (getRotation() != rot)
            skel.findBone("root").setRotation(rot);
    }

    public float getRotation() {
        return skel.findBone("root").getRotation();
    }

    /**
     * Frame time stored by update and read by every movement, timer and collision method instead
     * of passing it as a parameter.
     */
    float delta;
    /**
     * True on a "ladder" tile unless that tile is also "ladder_end" and the box's bottom has risen
     * far enough for its top to pass the tile's top. With tiles 32 high, tileY 5 and box height
     * 40, the limit is 5*32+32-40 = 152: y 150 still counts as on the ladder, y 153 does not.
     */
    public boolean onLadder() {
        return tiledHelper.tileContainsProperty(tileX, tileY,
            "ladder") &&
        (!tiledHelper.tileContainsProperty(tileX,
        tileY, "ladder_end") ||
        !(boundingBox.y > (tileY * game.mapLayer.getTileHeight()) + game.mapLayer.getTileHeight() - boundingBox.height));
    }

    /**
     * Like the two helpers below, this returns the first overlapping object of its type in
     * game.objects order, or null.
     */
    Platform platformCollision() {
        for (DynamicObject obj : game.objects) {
            if (obj instanceof Platform) {
                if (Intersector.overlaps(((Platform) obj).boundingBox,
                    boundingBox)) {
                    return (Platform) obj;
                }
            }
        }
        return null;
    }

    RandomBox randomBoxCollision() {
        for (DynamicObject obj : game.objects) {
            if (obj instanceof RandomBox) {
                if (Intersector.overlaps(((RandomBox) obj).boundingBox,
                    boundingBox)) {
                    return (RandomBox) obj;
                }
            }
        }
        return null;
    }

    CoinBox coinBoxCollision() {
        for (DynamicObject obj : game.objects) {
            if (obj instanceof CoinBox) {
                if (Intersector.overlaps(((CoinBox) obj).boundingBox,
                    boundingBox)) {
                    return (CoinBox) obj;
                }
            }
        }
        return null;
    }

    /**
     * Climbing turns off gravity and jumping, and timesJumped 2 blocks any jump. Sideways moves
     * are allowed only while off solid ground, and up and down always. When solid tiles lie under
     * both feet, it falls back to walking with a downward collision check instead.
     */
    void moveOnLadder() {
        setLowButtonAlpha(true);
        boolean climb = false;
        jumping = false; fall = false; velocityY = 0;
        timesJumped = 2;
        if (onLadder() && offCliff) {
            if (Gdx.input.isKeyPressed(Keys.D) || rightPointer > -1) {
                setAnimation(CLIMB, "climb_side", true);
                moveRight();
                climb = true;
            }
            else if (Gdx.input.isKeyPressed(Keys.A) || leftPointer > -1) {
                setAnimation(CLIMB, "climb_side", true);
                moveLeft();
                climb = true;
            }
        }
        if (Gdx.input.isKeyPressed(Keys.W) || upPointer > -1) {
            setAnimation(CLIMB, "climb", true);
            moveUp();
            climb = true;
        }
        else if (Gdx.input.isKeyPressed(Keys.S) || downPointer > -1) {
            setAnimation(CLIMB, "climb", true);
            moveDown();
            climb = true;
        }
        // The still climbing pose is shown only when no direction is held and the player hangs on
        // the ladder off the ground.
        if (!climb)
        if (onLadder() && offCliff)
            setAnimation(CLIMB, "climb_idle", true);
        if (offCliff) {
            // On a "ladder_end" tile the box is held 1 unit below the point where its top would
            // pass the tile's top, and the animation freezes through a time scale of 0. With tile
            // 32, tileY 5 and height 40, y is capped at 151. Anywhere else off the ground the time
            // scale returns to 1.
            if (tiledHelper.tileContainsProperty(tileX, tileY, "ladder_end") &&
                boundingBox.y >  (tileY * game.mapLayer.getTileHeight() + game.mapLayer.getTileHeight()) - boundingBox.height - 1) {
                    boundingBox.y = (tileY * game.mapLayer.getTileHeight() + game.mapLayer.getTileHeight()) - boundingBox.height - 1;
                    state.setTimeScale(0);
            }
            else state.setTimeScale(1);
        }
        else {
            state.clearTrack(CLIMB);
            moveAnim();
            updateShooting();
            verticalCollision(true);
        }
    }

    /**
     * Runs three phases. A blink shows "eye_2" for the last 0.2 s of blinkT and then restores the
     * remembered eye 2 or 3 s before the next blink. Idle on the ground, waitIdleT counts down:
     * "eye_1" below 3 s, then a reset to 5–7 s with "eye_0". In any other state the idle countdown
     * restarts at 5–7 s if it had dropped below 5.
     */
    void updateEyes(float delta) {
        blinkT -= delta;
        if (blinkT < 0.2) {
            skel.findSlot("eye").setAttachment(skel.getAttachment("eye", "eye_2"));
            if (blinkT < 0) {
                blinkT = gen.nextInt(2) + 2;
                skel.findSlot("eye").setAttachment(skel.getAttachment("eye", eye_open));
            }
            // Returning here keeps the idle logic from overwriting the blink frame.
            return;
        }
        // Read only outside a blink, so eye_open never captures the blink frame.
        eye_open = skel.findSlot("eye").getAttachment().getName();
        if (anim("idle", 0) && onGround) {
                waitIdleT -= delta;
                if (waitIdleT < 3) {
                    skel.findSlot("eye").setAttachment(skel.getAttachment("eye", "eye_1"));
                    if (waitIdleT < 0) {
                    waitIdleT = gen.nextInt(3) + 5;
                    skel.findSlot("eye").setAttachment(skel.getAttachment("eye", "eye_0"));
                    }
                }
                return;
        }
        if (waitIdleT < 5) {
            waitIdleT = gen.nextInt(3) + 5;
            skel.findSlot("eye").setAttachment(skel.getAttachment("eye", "eye_0"));
        }
    }

    /**
     * Shows "mouth_1" during the last 5 s of smileT and "mouth_0" after each reset to 3–9 s. A
     * reset to 9 gives 4 s of "mouth_0" and then 5 s of smile. A reset to 5 or less gives the
     * smile again on the next frame.
     */
    private void updateMouth(float delta) {
        smileT -= delta;
        if (smileT < 5) {
            skel.findSlot("mouth").setAttachment(skel.getAttachment("mouth", "mouth_1"));
            if (smileT < 0) {
                smileT = gen.nextInt(7) + 3;
                skel.findSlot("mouth").setAttachment(skel.getAttachment("mouth", "mouth_0"));
            }
        }
    }

    /**
     * Sets the resting alpha of the low buttons. On a ladder indices 0 to 3 rest at 0.4. Otherwise
     * indices 0 and 1 rest at 0.4, index 2 is hidden and index 3 is left as it was. This runs
     * before movement, so a move in the same frame can raise its own button to 0.8.
     */
    void setLowButtonAlpha(boolean onLadder) {
        for (int j = 0; j<(onLadder ? 4 : 3); j ++) {
            if (!onLadder && j == 2) {
                game.buttonTarAlpha[j] = 0;
            }
            else game.buttonTarAlpha[j] = 0.4f;
        }
    }

    /**
     * delta must be stored first because every later step reads it. Exactly one of the death,
     * ladder or walking paths runs. Tile coordinates are refreshed only after movement, so the
     * tile checks see the new position, and the face animates only while alive.
     */
    public void update(float dt) {
    delta = dt;
    state.update(dt);
    updatePowerUps();
    if (!alive) {
        updateDeathAnimation();
    }
    else if (onLadder())
        moveOnLadder();
    else
        move();
    updateImmortality();
    tileX = tiledHelper.getTileX(boundingBox.x + boundingBox.width/2);
    tileY = tiledHelper.getTileY(boundingBox.y + 21);
    checkForInteractableTiles();
    if (alive) {
        updateEyes(dt);
        updateMouth(dt);
    }
    }

    /**
     * Does nothing for the current skin. Otherwise it resets slots to the setup pose so the new
     * skin's attachments show.
     */
    void setSkin(String skinName) {
        if (curSkin.equals(skinName)) return;
        curSkin = skinName;
        skel.setSkin(skinName);
        skel.setSlotsToSetupPose();
    }

    Game game;

    /**
     * The sword takes priority: while it runs, bullets are never spent and the method returns
     * after the sword branch. A shot needs F just pressed or a held shoot pointer. The projectile
     * starts at the skeleton's position, aimed at 0 or 180 degrees by game.lastMovedRight, and the
     * last flag tells a slice from a bullet.
     */
    void updateShooting() {
        if (powerUpSwordT > 0) {
            if (Gdx.input.isKeyJustPressed(Keys.F) || shootPointer > -1) {
                // A shot needs buttonAlpha[B_ATK] back at 0.8. Zeroing it blocks the next shot until
                // it gets there again.
                if (game.buttonAlpha[Game.B_ATK] >= 0.8f) {
                    game.buttonAlpha[Game.B_ATK] = 0;
                    game.playSound(assets.swordS, 1);
                    game.objects.add(new PlayerProjectile(game,
                        skel.getX(),
                        skel.getY(),
                        game.lastMovedRight ? 0 : 180,
                        skel.getFlipX(), true));
                    setAnimation(SWORD, "slice", false);
                }
            }
            return;
        }

        // Each gun shot costs one bullet and is limited by the same button-alpha recovery as the
        // sword.
        if (bullets > 0) {
            if (Gdx.input.isKeyJustPressed(Keys.F)
                || shootPointer > -1) {
                if (game.buttonAlpha[Game.B_ATK] >= 0.8f) {
                    bullets--;
                    game.buttonAlpha[Game.B_ATK] = 0;
                    game.objects.add(new PlayerProjectile(game,
                        skel.getX(), skel.getY(),
                        game.lastMovedRight ? 0 : 180,
                        skel.getFlipX(), false));
                    game.playSound(assets.cannonS, 0.7f);
                    setAnimation(SHOT, "shoot", false);
                    // Running out of bullets clears the gun track (1) and the shoot track (8) and
                    // hides the button.
                    if (bullets <= 0) {
                        state.clearTrack(WEAPON);
                        game.buttonTarAlpha[Game.B_ATK] = 0;
                        state.clearTrack(SHOT);
                    }
                }
            }
        }
    }


    /**
     * While immortalTimer runs, fadeTimer reloads to 0.25 whenever it drops below zero. The
     * skeleton is hidden only while fadeTimer is between 0 and 0.12, so it flickers: visible for
     * about 0.13 s, then hidden for 0.12 s. Once fadeTimer stays negative, the alpha stays 1.
     */
    void updateImmortality() {
        if (immortalTimer > 0) {
            immortalTimer -= delta;
            if (fadeTimer < 0) {
                fadeTimer = 0.25f;
            }
        }
        if (fadeTimer >= 0) {
            fadeTimer -= delta;
        }
        if (fadeTimer <= 0 || fadeTimer >= 0.12f) {
            skel.getColor().a = 1;
        }
        else skel.getColor().a = 0;
    }

    /**
     * Only the first of key, door, lethal water or star is handled each frame. The water flag is
     * worked out separately every frame. A "key" value must be an integer from 0 to 3, or parseInt
     * or the array index throws.
     */
    void checkForInteractableTiles() {
        // check if on key
        if (tiledHelper.tileContainsProperty(tileX, tileY, "key")) {
            keyObtained[Integer.parseInt(
                tiledHelper.getTilePropertyValue(tileX, tileY, "key")
            )
                ] = true;
            game.playSound(assets.keyS, 1);
            game.removeTile(tileX, tileY);
        }
        else if (tiledHelper.tileContainsProperty(boundingBox.x, skel.getY(),"leftDoor") &&
        tiledHelper.tileContainsProperty(boundingBox.x + boundingBox.width, skel.getY(),"rightDoor")) {
            game.levelCompleted();
        }
        else if (tiledHelper.tileContainsProperty(game.waterLayer, tileX, tileY,
            "lethal"))  {
            // The splash plays only while alive, so it does not repeat each frame after death.
            // died(true) still runs, and when lives remain it moves the player back to lastGround.
            if (alive) game.playSound(assets.splashS, 1);
            died(true);
        }
        else if (tiledHelper.tileContainsProperty(tileX, tileY,
            "star")) {
            game.playSound(assets.starS, 1);
            game.starsCollected ++;
            game.removeTile(tileX, tileY);
        }
        if (tiledHelper.tileContainsProperty(game.waterLayer, tileX, tileY, "water")) {
            inWater = true;
        }
        else inWater = false;
    }

    /**
     * Starts "die" only once. The time scale is reset because a ladder may have frozen it.
     */
    void updateDeathAnimation() {
        if (!anim("die", 0)) {
            state.setTimeScale(1);
            setAnimation("die", false);
        }
    }

    /**
     * True while a platform overlaps the player, or while a descending platform is still being
     * followed. moveVertically uses it to hold back the falling animation.
     */
    private boolean onLift = false;
    /**
     * A vertically moving platform that was going down under the player. On the next check without
     * overlap, the player is snapped back onto its top unless jumping, so the sinking platform
     * does not start a fall.
     */
    Platform platformGoingDown;
    /**
     * Probes the feet when moving down and the head otherwise, at the box's centre and one unit
     * inside each side. A blocked tile below puts the player on top of it, and one above puts the
     * head just under it and smashes destructibles. Then come offCliff, object contacts, the
     * spring and the stomp.
     */
    void verticalCollision(boolean moveDown) {
        float height = boundingBox.y + boundingBox.getHeight();
        if (moveDown) height = boundingBox.y;
        int tileY = tiledHelper.getTileY(height);
        onGround = false;
        // if player hits the ground/blocked
        if (tiledHelper.tileContainsProperty(boundingBox.x + boundingBox.width / 2,
            height, "blocked") || tiledHelper.tileContainsProperty(
            boundingBox.x + 1, height, "blocked") ||
            (tiledHelper.tileContainsProperty(boundingBox.x + boundingBox.width -1, height, "blocked"))) {
            if (moveDown) {
                // If the probed row is 3 and tiles are 32 high, the feet land at 3*32+32 = 128.
                boundingBox.y = (tileY * game.mapLayer.getTileHeight()) +
                    (game.mapLayer.getTileHeight());
                velocityY = 0;
                playerOnGround();
                checkForWeakBlock(height);
            }
            else {
                // Row 3 with tiles 32 high and a box 40 high gives 96-40-1 = 55, leaving a 1-unit
                // gap under the ceiling.
                boundingBox.y = tileY * game.mapLayer.getTileHeight() -
                    boundingBox.getHeight() - 1;
                velocityY = 0;
                checkSmashableTiles(tileY);
            }
        }
        // Probes one unit below both bottom corners and counts tiles only, so standing on a
        // platform or a box still counts as off a cliff.
        offCliff = !tiledHelper.tileContainsProperty(boundingBox.x + 1, boundingBox.y - 1,
            "blocked") && !tiledHelper.tileContainsProperty(boundingBox.x + boundingBox.width
        - 1, boundingBox.y - 1, "blocked");

        playerPlatform = null;
        HorizontalEnemy enemy = null;
        CoinBox coinBox = null;
        RandomBox randomBox = null;
        Toast toast = null;
        // only the first overlapping object is handled
        for (DynamicObject obj : game.objects) {
            // check for enemy collisions
            if (obj instanceof HorizontalEnemy) {
                if (Intersector.overlaps(boundingBox, ((HorizontalEnemy) obj)
                    .boundingBox) && ((HorizontalEnemy) obj).solid) {
                    enemy = (HorizontalEnemy) obj;
                    break;
                }
            }
            // check for platform collisions
            else if (obj instanceof Platform) {
                if (Intersector.overlaps(((Platform) obj).boundingBox,
                    boundingBox)) {
                    playerPlatform = ((Platform) obj);
                    break;
                }
            }
            // check if player hit a toast
            else if (obj instanceof Toast) {
                if (Intersector.overlaps(((Toast)obj).boundingBox,
                    boundingBox)) {
                    toast = (Toast) obj;
                    break;
                }
            }
            // check if player hit a coin box
            else if (obj instanceof CoinBox) {
                if (Intersector.overlaps(((CoinBox)obj).boundingBox,
                    boundingBox)) {
                    coinBox = (CoinBox) obj;
                    break;
                }
            }
            // check if player hit a random box
            else if (obj instanceof RandomBox) {
                if (Intersector.overlaps(((RandomBox)obj).boundingBox,
                    boundingBox)) {
                    randomBox = (RandomBox) obj;
                    break;
                }
            }
        }
        // collided with coinbox
        if (coinBox != null) {
            Rectangle rect = coinBox.boundingBox;
            float yPos = boundingBox.y + (boundingBox .height / 2);
            float yPos2 = rect.y + (rect.height / 2);
            if (yPos > yPos2) {
                boundingBox.y = rect.y + rect.height;
                playerOnGround();
                velocityY = 0;
            }
            else {
                boundingBox.y =rect.y - boundingBox.getHeight() - 1;
                coinBox.hit();
                if (velocityY > 0) velocityY = 0;
            }
        }
        // collided with random box
        if (randomBox != null) {
            Rectangle rect = randomBox.boundingBox;
            float yPos = boundingBox.y + (boundingBox .height / 2);
            float yPos2 = rect.y + (rect.height / 2);
            if (yPos > yPos2) {
                boundingBox.y = rect.y + rect.height;
                playerOnGround();
                velocityY = 0;
            }
            else {
                boundingBox.y =rect.y - boundingBox.getHeight() - 1;
                randomBox.hit();
                if (velocityY > 0) velocityY = 0;
            }
        }

        // collided with platform
        if (playerPlatform != null) {
            onLift = true;
            boxCollision = playerPlatform.boundingBox;
            float yPos = boundingBox.y + (boundingBox.height / 2);
            float yPos2 = boxCollision.y + (boxCollision.height / 2);
            boolean onTop = yPos > yPos2;
            if (onTop) {
                boundingBox.y = boxCollision.y + boxCollision.height;
                // The prevBoxColl reference test makes a horizontal platform carry the player only
                // from the second consecutive check on that same platform. The first contact only
                // records it.
                if (prevBoxColl == boxCollision && playerPlatform.horizontal) {
                    playerPlatform.movePlayer = true;
                }
                else prevBoxColl = boxCollision;
                // On a descending vertical platform, velocityY is kept so gravity pulls the player
                // down with it. Any other platform stops vertical motion.
                if (!playerPlatform.moveUp && !playerPlatform.horizontal)
                    platformGoingDown = playerPlatform;
                else velocityY = 0;
                playerOnGround();
            }
            // collided with bottom part of platform
            else {
                boundingBox.y = boxCollision.y -
                    boundingBox.getHeight() -
                1;
                if (velocityY > 0) velocityY = 0;
            }
        }
        else {
            // If the descending platform slipped out of overlap, the player is put back on its top
            // unless a jump is under way. The reference is dropped either way.
            if (platformGoingDown != null) {
                if (!jumping)  {
                    velocityY = 0;
                    boundingBox.y = platformGoingDown.boundingBox.y +
                    platformGoingDown.boundingBox.height;
                }
                platformGoingDown = null;
            }
            else {
                onLift = false;
            }
            // Leaving every platform resets the reference, so the next landing starts the carry
            // count fresh.
            prevBoxColl = null;
        }

        // A spring fires only on a falling player. timesJumped 2 blocks air jumps for the rest of
        // the bounce.
        if (toast != null && velocityY < 0) {
            toast.hit();
            game.playSound(assets.springS, 0.8f);
            timesJumped = 2;
            velocityY = toast.force;
            setAnimation("jump_up", false);
            fall = false;
        }

        // Only Turtle and Froggie can be stomped, and only while alive, falling and without the
        // shield. The bounce is 0.7*500 = 350 upward. Side contacts are handled in the horizontal
        // collision methods.
        if (enemy != null) {
            if (enemy instanceof Turtle || enemy instanceof Froggie)
            if (playerAlive() && velocityY < 0
                && powerUpInvincibleT <= 0) {
                timesJumped = 2;
                velocityY = 0.7f * JUMP_VEL;
                boundingBox.y = enemy.boundingBox.y +
                    enemy.boundingBox.height;
                enemy.hit();
            }
        }

    }

    Platform playerPlatform;
    /**
     * Ends every jump state. timesJumped 0 allows a ground jump and one air jump again.
     */
    public void playerOnGround() {
        onGround = true;
        highJump = false; highJumpFrame = 0;
        jumping = false; fall = false;
        timesJumped = 0;
    }
    /**
     * Picks one tile under the feet: both bottom corners on the same blocked tile, or only one
     * corner on a blocked tile. Corners on two different blocked tiles give none. Standing on the
     * same "weak" tile across ground checks that together add up to 0.2 s destroys it.
     */
    void checkForWeakBlock(float height) {
        int onTopY = tiledHelper.getTileY(height);
        int leftTile = tiledHelper.getTileX(boundingBox.x + 1),
        rightTile = tiledHelper.getTileX(boundingBox.x + boundingBox.width - 1);
        if (!tiledHelper.tileContainsProperty(leftTile, onTopY, "blocked"))
            leftTile = -999;
        if (!tiledHelper.tileContainsProperty(rightTile, onTopY, "blocked"))
            rightTile = -999;
        int tileX = -999;
        if (leftTile > -999 && leftTile == rightTile)
            tileX = leftTile;
        else if (leftTile == -999 && rightTile > -999)
            tileX = rightTile;
        else if (leftTile > -999 && rightTile == -999)
            tileX = leftTile;

        // Any result other than a weak tile clears the tracked tile and its timer.
        if (!tiledHelper.tileContainsProperty(tileX, onTopY, "weak")) {
            prevSingleTile = -999; singleTileTimer = 0;
            return;
        }
        // Time adds up only on checks that find the same tile again. Reaching a different weak
        // tile restarts the count from zero.
        if (prevSingleTile == tileX) {
            singleTileTimer += delta;
            if (singleTileTimer >= 0.2f) {
                game.destroyBlock(tileX, onTopY, game.weakScatterR, 0.2f);
                game.playSound(assets.breakWeakS, 1);
            }
        }
        else {
            singleTileTimer = 0;
            prevSingleTile = tileX;
        }
    }
    /**
     * Checks three columns in the row above the head: the centre, the exact left edge and the
     * exact right edge. Each destructible tile found gives 50 points, shown at that tile's centre.
     */
    void checkSmashableTiles(int tileY) {
        int middleTile = tiledHelper.getTileX(boundingBox.x + (boundingBox.width / 2));
        if (tiledHelper.tileContainsProperty(middleTile, tileY, "destructible")) {
            game.playSound(assets.blockS, 1);
            game.destroyBlock(middleTile, tileY, game.boxScatterR, 0.8f);
            game.addScore((middleTile + 0.5f) * game.mapLayer.getTileWidth(), (tileY + 0.5f) * game.mapLayer.getTileHeight(), 50);
        }
        middleTile = tiledHelper.getTileX(boundingBox.x);
        if (tiledHelper.tileContainsProperty(middleTile, tileY, "destructible")) {
            game.playSound(assets.blockS, 1);
            game.destroyBlock(middleTile, tileY, game.boxScatterR, 0.8f);
            game.addScore((middleTile + 0.5f) * game.mapLayer.getTileWidth(), (tileY + 0.5f) * game.mapLayer.getTileHeight(), 50);
        }
        middleTile = tiledHelper.getTileX(boundingBox.x + boundingBox.width);
        if (tiledHelper.tileContainsProperty(middleTile, tileY, "destructible")) {
            game.playSound(assets.blockS, 1);
            game.destroyBlock(middleTile, tileY, game.boxScatterR, 0.8f);
            game.addScore((middleTile + 0.5f) * game.mapLayer.getTileWidth(), (tileY + 0.5f) * game.mapLayer.getTileHeight(), 50);
        }
    }

    /**
     * Probes the right edge at the bottom, middle and top of the box. On a hit the box is pushed
     * left against that column: with tiles 32 wide and the right edge in column 3, x becomes 96 -
     * width.
     */
    public void checkRightSideTileCollision() {
        float x = boundingBox.x + boundingBox.width;
        if (tiledHelper.tileContainsProperty(x,
            boundingBox.y, "blocked")
            || tiledHelper.tileContainsProperty(x,
            boundingBox.y + boundingBox.getHeight() / 2, "blocked")
            || tiledHelper.tileContainsProperty(x,
            boundingBox.y + boundingBox.getHeight(), "blocked")) {
                boundingBox.x = tiledHelper.getTileX(x)
                    * game.mapLayer.getTileWidth() - boundingBox.width;
        }
    }

    /**
     * Mirror of the right side: on a hit the box's left edge moves to the right side of the
     * blocked column, (column + 1) * tileWidth.
     */
    public void checkLeftSideTileCollision() {
        float x = boundingBox.x;
        if (tiledHelper.tileContainsProperty(boundingBox.x, boundingBox.y,
            "blocked")
            || tiledHelper.tileContainsProperty(
            x, boundingBox.y + boundingBox.getHeight() / 2, "blocked")
            || tiledHelper.tileContainsProperty(x,
            boundingBox.y + boundingBox.getHeight(), "blocked")) {
                boundingBox.x = (tiledHelper.getTileX(x) + 1)
                    * game.mapLayer.getTileWidth();
        }
    }

    /**
     * Resolves in order: tiles, platform, coin box, random box, enemy, chest and map edge. Each
     * later push overrides the earlier ones. A shelled enemy blocks like a wall, and any other
     * overlapping enemy calls died(false), which immortality and the shield may ignore.
     */
    void checkRightSideCollision() {
        checkRightSideTileCollision();

        playerPlatform = platformCollision();
        if (playerPlatform != null) {
            boundingBox.x = playerPlatform.boundingBox.x
                - boundingBox.width;
        }
        CoinBox coinBox = coinBoxCollision();
        if (coinBox != null) {
            boundingBox.x = coinBox.boundingBox.x - boundingBox.width;
        }
        RandomBox rBox = randomBoxCollision();
        if (rBox != null) {
            boundingBox.x = rBox.boundingBox.x - boundingBox.width;
        }

        HorizontalEnemy enemy = game.enemyCollision();
        if (enemy != null) {
            if (playerAlive()) {
                if (enemy.shell) {
                    boundingBox.x = enemy.boundingBox.x -
                    boundingBox.width;
                }
                else died(false);
            }
        }
        int tileX = tiledHelper.getTileX(boundingBox.x + boundingBox.width);
        // collided with chest
        int chest[] = horizontalLockedTileCollision(tileX);
        int keyID = chest[0], tileY = chest[1];
        // A held key with the chest's number opens the chest and is used up. Without it the chest
        // blocks like a wall.
        if (keyID > -1) {
            if (keyObtained[keyID]) {
                game.removeTile(tileX, tileY);
                keyObtained[keyID] = false;
                game.playSound(assets.lockS, 1);
            }
            else boundingBox.x = tileX *
                game.mapLayer.getTileWidth() - boundingBox.width;
        }

        // Keeps the box inside the map: 100 tiles 32 wide give a right limit of 3200, so a box 30
        // wide stops at x 3170.
        if (boundingBox.x > (game.mapLayer.getWidth()
            * game.mapLayer.getTileWidth()) - boundingBox.width) {
            boundingBox.x = (game.mapLayer.getWidth()
            * game.mapLayer.getTileWidth()) - boundingBox.width;
        }

    }
    /**
     * Looks for a "chest" tile in the given column at the rows of the box's bottom, middle and
     * top, in that order. It returns the chest's key number and row for the first match, or {-1,
     * -1}. The property must parse as an integer.
     */
    int[] horizontalLockedTileCollision(int tileX) {
        if (tiledHelper.tileContainsProperty(tileX,
            tiledHelper.getTileY(boundingBox.y), "chest")) {
            return new int[] {
                Integer.parseInt(tiledHelper.getTilePropertyValue(tileX,
                tiledHelper.getTileY(boundingBox.y), "chest")),
                tiledHelper.getTileY(boundingBox.y)};
        }
        else if (tiledHelper.tileContainsProperty(tileX,
            tiledHelper.getTileY(boundingBox.y
                + boundingBox.getHeight() / 2), "chest")) {
            return new int[] {
                Integer.parseInt(tiledHelper.getTilePropertyValue(tileX,
                tiledHelper.getTileY(boundingBox.y
                    + boundingBox.getHeight() / 2), "chest")),
                    tiledHelper.getTileY(boundingBox.y
                + boundingBox.getHeight() / 2)};
        }
        else if (tiledHelper.tileContainsProperty(tileX,
            tiledHelper.getTileY(boundingBox.y
                + boundingBox.getHeight()), "chest")) {
            return new int[] {
                Integer.parseInt(tiledHelper.getTilePropertyValue(tileX,
                tiledHelper.getTileY(boundingBox.y
                    + boundingBox.getHeight()), "chest")),
                    tiledHelper.getTileY(boundingBox.y
                + boundingBox.getHeight())};
        }
        else return new int[]{-1, -1};
    }

    /**
     * Mirror of the right side. It stops at the left edge of the map, x 0, rather than at the map
     * width.
     */
    void checkLeftSideCollision() {
        checkLeftSideTileCollision();
        playerPlatform = platformCollision();
        if (playerPlatform != null) {
            boundingBox.x = playerPlatform.boundingBox.x + playerPlatform.boundingBox.width;
        }
        CoinBox coinBox = coinBoxCollision();
        if (coinBox != null) {
            boundingBox.x = coinBox.boundingBox.x + coinBox.boundingBox.width;
        }
        RandomBox rBox = randomBoxCollision();
        if (rBox != null) {
            boundingBox.x = rBox.boundingBox.x + rBox.boundingBox.width;
        }

        HorizontalEnemy enemy = game.enemyCollision();
        if (enemy != null) {
            if (playerAlive()) {
                    if (enemy.shell) {
                        boundingBox.x = enemy.boundingBox.x +
                        enemy.boundingBox.width;
                    }
                    else died(false);
            }
        }

        int tileX = tiledHelper.getTileX(boundingBox.x);

        // collided with chest
        int chest[] = horizontalLockedTileCollision(tileX);
        int keyID = chest[0], tileY = chest[1];
        if (keyID > -1) {
            if (keyObtained[keyID]) {
                game.removeTile(tileX, tileY);
                keyObtained[keyID] = false;
                game.playSound(assets.lockS, 1);
            }
            else boundingBox.x = (tileX + 1) * game.mapLayer.getTileWidth();
        }

        if (boundingBox.x < 0) boundingBox.x = 0;
    }

    /**
     * The first time velocity turns negative off a platform, "jump_down" starts and fall is set.
     * Gravity scales with 60 per second while alive and 40 while dead, giving a slower death arc.
     * Position then moves by velocity times delta: at 500 and 1/60 s that is about 8.3 units.
     */
    void moveVertically() {
        if (velocityY < 0 && !fall && !onLift && !anim("jump_down", 0)) {
            setAnimation("jump_down", false);
            fall = true;
        }
        if (velocityY > -JUMP_VEL) {
            if (alive)
                velocityY -= delta * 60 * Physics.PLAYER_GRAVITY;
            else velocityY -= delta * 40 * Physics.PLAYER_GRAVITY;
        }
        boundingBox.y += delta * velocityY;
    }

    public boolean playerAlive() {
        return alive;
    }

    /**
     * Horizontal moves and their side collisions run first, then jump input, gravity and shooting.
     * Downward collision runs only while falling. Because verticalCollision clears onGround, a
     * fall that finds no ground also runs the head check.
     */
    void move() {
        playerSpd = 270;
        setLowButtonAlpha(false);
        moveAnim();
        updateJump();
        moveVertically();
        updateShooting();

        if (velocityY < 0)
            verticalCollision(true);
        if (!onGround) verticalCollision(false);

        // Undoes what climbing sets: the frozen time scale and the climb track.
        state.setTimeScale(1);
        state.clearTrack(CLIMB);
    }
    /**
     * Respawn point that reachNearestBlocked uses after a lethal tile.
     */
    Vector2 lastGround;

    /**
     * Records the point once per airborne stretch, on the first horizontal move after leaving
     * ground: one box width behind the direction of travel and 10 units up. Moving right from x
     * 300 with width 30 and y 200 gives (270, 210). Landing re-arms it.
     */
    void updateLastStep(boolean movingRight) {
        if (offCliff && !onGround) {
            if (checkGround) {
                checkGround = false;
                lastGround.x = boundingBox.x + (boundingBox.width  * (movingRight? -1 : 1));
                lastGround.y = boundingBox.y + 10;
            }
        }
        else if (!checkGround) checkGround = true;
    }

    /**
     * Right wins over left on every platform. Desktop also accepts the arrow keys, while other
     * platforms take A, D and touch. Idle is set only when not already idle and not mid-jump.
     */
    void moveAnim() {

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (Gdx.input.isKeyPressed(Keys.RIGHT)
                || Gdx.input.isKeyPressed(Keys.D) ||
                    rightPointer > -1)
                moveRight();
            else if (Gdx.input.isKeyPressed(Keys.LEFT)
                || Gdx.input.isKeyPressed(Keys.A) || leftPointer > -1)
                moveLeft();
            else if (!anim("idle", 0) && !jumpingAnimation())
                setAnimation("idle", true);
        }
        else {
            boolean moved = false;
            if (rightPointer > -1 || Gdx.input.isKeyPressed(Keys.D)) {
                moveRight();
                moved = true;
            }
            else if (leftPointer > -1 || Gdx.input.isKeyPressed(Keys.A)) {
                moveLeft();
                moved = true;
            }
            if (!moved)
                if (!anim("idle", 0) && !jumpingAnimation())
                    setAnimation("idle", true);
        }

    }

    /**
     * True while "jump_up" is on track 0 or while airborne with no tile underfoot.
     */
    boolean jumpingAnimation() {
        return anim("jump_up", 0) || (!onGround && offCliff);
    }

    /**
     * SPACE just pressed, or a held up button while no high jump is running, asks for a jump, and
     * jump's own counters decide. Holding during a ground jump raises speed for a while: between
     * 0.15 s and 0.28 s of hold, velocityY is set to 400 + 3.5 * dtBasedExtraJump and timesJumped
     * goes to 2. At 60 fps that is about 420.4. Releasing or reaching 0.28 s ends it.
     */
    void updateJump() {
        if (Gdx.input.isKeyJustPressed(Keys.SPACE)
            || (upPointer > -1 && !highJump)) {
            jump();
        }

        if (Gdx.input.isKeyPressed(Keys.SPACE)
            || upPointer > -1) {
            if (jumping && highJump) {
                holdJumpTime+= delta;
                jumpAlphaResetT = 0.15f;
                if (holdJumpTime >= 0.28f) {
                    highJump = false; holdJumpTime = 0;
                }
                if (holdJumpTime > 0.15f && holdJumpTime < 0.28f) {
                    timesJumped = 2;
                    velocityY = 400 + dtBasedExtraJump * 3.5f;
                }
            }
        }
        else {
            if (highJump) {
                highJump = false;
                holdJumpTime = 0;
            }
        }

        // The jump button fades back to 0.4 once jumpAlphaResetT runs out. Holding keeps
        // refreshing it to 0.15.
        if (jumpAlphaResetT <= 0) {
            game.buttonTarAlpha[Game.B_UP] = 0.4f;
        }
        else {
            jumpAlphaResetT -= delta;
        }
    }
    float dtBasedExtraJump, holdJumpTime, highJumpTime;

    /**
     * A jump needs timesJumped below 2. The second jump also needs velocityY above -300, so a fast
     * fall cannot be cancelled. Leaving a ledge without jumping counts as the first jump, leaving
     * one air jump. At 60 fps the jump speed is 500 + 350/60, about 505.8.
     */
    void jump() {
        if ((timesJumped < 2) && (timesJumped != 1 || velocityY > -300)) {
            if (timesJumped == 0 && onGround) {
                highJump = true;
            }
            if (timesJumped == 0 && !onGround) {
                timesJumped ++;
            }
            game.buttonTarAlpha[Game.B_UP] = 0.8f;
            jumpAlphaResetT = 0.15f;
            setAnimation("jump_up", false);
            jumping = true; onGround = false;
            game.playSound(assets.jumpS, 0.3f);
            dtBasedExtraJump = delta * 350;
            velocityY = JUMP_VEL + dtBasedExtraJump;
            timesJumped ++;
        }}

    /**
     * Speed is 270, or 405 with flash, about 6.75 units per frame at 60 fps. The run animation
     * starts only when not jumping or falling. Side collisions are resolved right after the move,
     * before the last step is recorded.
     */
    void moveLeft() {
        if (!anim("run", 0) && !jumping && !fall)
            setAnimation("run", true);

        skel.setFlipX( true );
        boundingBox.x -= playerSpd * (powerUpSpeedT > 0 ? 1.5f : 1) * delta;
        game.lastMovedRight = false;
        game.buttonTarAlpha[Game.B_LEFT] = 0.8f;
        checkLeftSideCollision();
        updateLastStep(false);
    }

    void moveRight() {
        if (!anim("run", 0) && !jumping && !fall)
            setAnimation("run", true);

        skel.setFlipX( false );
        game.buttonTarAlpha[Game.B_RIGHT] = 0.8f;
        boundingBox.x += playerSpd* (powerUpSpeedT > 0 ? 1.5f : 1) * delta;
        game.lastMovedRight = true;
        checkRightSideCollision();
        updateLastStep(true);
    }

    /**
     * Ladder climbing at walking speed, followed by a head check against ceilings and objects.
     */
    void moveUp() {
        game.buttonTarAlpha[Game.B_UP] = 0.8f;
        boundingBox.y += playerSpd * (powerUpSpeedT > 0 ? 1.5f : 1) * delta;
        verticalCollision(false);
    }

    void moveDown() {
        boundingBox.y -= playerSpd * (powerUpSpeedT > 0 ? 1.5f : 1) * delta;
        game.buttonTarAlpha[Game.B_DOWN] = 0.8f;
        verticalCollision(true);
    }

    /**
     * False when the track is empty, otherwise whether its current animation has this name.
     */
    public boolean anim(String name, int track) {
        if (state.getCurrent(track) == null) return false;
        return state.getCurrent(track ).getAnimation().getName().equals(name);
    }

    /**
     * Every 1.5 to 4 s it picks a new target in a random direction, 0 to 12 units from eye_origin.
     */
    public void moveEyesRandomly(float dt) {
        eyeT += dt;

        if (eyeT > eyeCD) {
        eyeT = 0;
            eyeCD = gen.nextFloat() * 2.5f + 1.5f;
            int angle = MathUtils.random(360);
            float radius = MathUtils.random(12);
            eye_target.set(eye_origin.x
                + (MathUtils.cosDeg(angle) * radius),
                eye_origin.y + (MathUtils.sinDeg(angle) * radius));
        }
    }

    /**
     * Every call shakes the screen, even when already dead. A lethal tile costs a life even with
     * the shield or immortality, and with lives left it grants 1 s of immortality and moves the
     * player to lastGround. On the last life alive goes false, and an enemy death also tosses the
     * body up at 300.
     */
    public void died(boolean tileCollision) {
        game.rumbleScreen(1f, 40);
        if (tileCollision) {
            if (alive) {
                lives--;
                if (lives > 0) {
                    immortalTimer = 1;
                    game.redOverlayT = 1;
                    reachNearestBlocked();
                    return;
                }
                else game.playSound(assets.fallS, 1);
                alive = false;
                return;
            }
        }
        else {
            if (alive) {
                // Enemy hits are ignored during the post-hit immortality window, with
                // Game.INVINCIBLE, or while the shield runs.
                if (immortalTimer <= 0 && !Game.INVINCIBLE)
                    if (powerUpInvincibleT <= 0) {
                        lives--;
                        if (lives > 0) {
                            immortalTimer = 1;
                            game.redOverlayT = 1;
                            game.playSound(assets.hurtS, 1);
                            return;
                        }
                        game.playSound(assets.fallS, 1);
                        alive = false;
                        velocityY = 300;
                    }
            }
        }
    }

    /**
     * Sets lives, grants 3 s of immortality and clears the save prompt, then moves to lastGround
     * when off solid ground. alive is set separately by returnGame.
     */
    public void giveLife(int n) {
        lives = n;
        immortalTimer = 3;
        saveMe = false; saveMeT = 0;
        reachNearestBlocked();
    }

    public void returnGame() {
        alive = true;
        game.playSound(assets.power_takeS, 1);
        cloudT = 1.1f;
    }

    /**
     * Moves only when there is no solid tile underfoot, so a player already standing safely stays
     * put.
     */
    public void reachNearestBlocked() {
        if (!offCliff) return;
        boundingBox.setPosition(lastGround);
    }

    /**
     * Rebuilds the start-of-level state: face, timers, music, keys, respawn point, 3 lives and
     * alive. It clears tracks 1 to 5 (weapon through sword) but not tracks 6 to 8. Bullets carry
     * over, and the gun animation and attack button come back when any remain.
     */
    public void reset() {
        skel.findSlot("eye").setAttachment(skel.getAttachment("eye", "eye_1"));
        skel.findSlot("mouth").setAttachment(skel.getAttachment("mouth", "mouth_0"));
        powerUpInvincibleT = 0;
        powerUpSpeedT = 0;
        powerUpMagnetT = 0;
        powerUpSwordT = 0;
        assets.loadMusic(Game.MUSIC_BY_LEVEL_TYPE[game.levelType]);
        cloudT = 0; jumpAlphaResetT = 0;
        playerOnGround();
        for (int i = 0; i<4; i++)
            keyObtained[i] = false;
        velocityY = 0; singleTileTimer = 0;
        // Until the player first leaves the ground, the spawn is where a lethal fall returns them.
        lastGround.set(boundingBox.x, boundingBox.y);
        alive = true;
        lives = 3;
        immortalTimer = fadeTimer = 0;
        if (skel.getFlipY()) skel.setFlipY(false);
            for (int i = 1; i < 6; i++) {
                state.clearTrack(i);
            }
            waitIdleT = 0;
        if (bullets > 0) {
            game.buttonTarAlpha[Game.B_ATK] = 0.8f;
            setAnimation(WEAPON, "gun", true);
        }
    }


}
