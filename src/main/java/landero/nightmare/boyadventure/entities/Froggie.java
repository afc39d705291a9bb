/*
 * A walking enemy that patrols between two points and stops at each end to play a jump whose flip
 * event turns it around. A stomp through hit() stops it and plays a die animation; that
 * animation's dead event starts a fade, after which the enemy turns inactive. A knock-away through
 * destroyed() is left to the base class's flight. Animation events reach it through the listener,
 * which shares moveRight and targetAlpha with the update and movement code.
 */
package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;

import landero.nightmare.boyadventure.blueprints.HorizontalEnemy;
import landero.nightmare.boyadventure.screens.Game;

public class Froggie extends HorizontalEnemy {

    Skeleton skel;
    AnimationState state;
    Bone rootBone;
    float WIDTH = 40;
    float HEIGHT = 40;
    /**
     * acc ramps walking speed from 0 to 1 after each turn; alpha fades toward targetAlpha.
     */
    float acc;
    float targetAlpha, alpha;

    public Froggie(Game game, final MapObject object) {
        super(game,object);
        MapProperties mapProperties = object.getProperties();
        Rectangle rectangle = ((RectangleMapObject) object).getRectangle();
        startPoint = rectangle.x;
        endPoint = rectangle.x + rectangle.width - WIDTH;
        boundingBox.set(rectangle.x, rectangle.y, WIDTH, HEIGHT);
        speed = Float.parseFloat(mapProperties.get("speed", String.class)) + MathUtils.random(5f) + (game.level * 2);
        // Map speed plus a random 0 to 5 plus 2 per level, capped at 200.
        if (speed > 200) speed = 200;
        targetAlpha = 1;
        alpha = 1;

        skel = new Skeleton(a.crabData);
        if (game.levelType == Game.DESERT) {
            skel.setSkin("1");
        } else if (game.levelType == Game.GRASS) {
            skel.setSkin("0");
        } else if (game.levelType == Game.DUNGEON) {
            skel.setSkin("2");
        } else if (game.levelType == Game.ICE) {
            skel.setSkin("3");
        }
        skel.setSlotsToSetupPose();
        skel.setX(boundingBox.x + boundingBox.width/2);
        skel.setY(boundingBox.y);
        skel.findBone("root").setScaleX(0.8f);
        skel.findBone("root").setScaleY(0.8f);
        AnimationStateData data = new AnimationStateData(a.crabData);
        // 0.1 s cross-fades between the walk, jump and die animations.
        data.setMix("walk", "die", 0.1f);
        data.setMix("jump", "die", 0.1f);
        data.setMix("walk", "jump", 0.1f);
        state = new AnimationState(data);
        state.setAnimation(0, "walk", true);
        state.addListener(listener);
        rootBone = skel.findBone("root");
        solid = true;
    }

    public void hit() {
        // Clearing solid and zeroing speed keep moveHorizontal from moving it while the die
        // animation plays.
        solid = false;
        speed = 0;
        g.playSound(a.enemy_hitS, 1);
        state.clearTracks();
        state.setAnimation(0, "die", false);
        g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height, 100);
    }

    boolean anim(String name) {
        if (state.getCurrent(0) == null) return false;
        return state.getCurrent(0).getAnimation().getName().equals(name);
    }

    @Override
    public void moveHorizontal() {
        // No movement while the jump plays, so the turn waits for its flip event.
        if (anim("jump") || !solid) return;
        if (acc < 1) {
            // Acceleration reaches full speed 0.5 s after a turn.
            acc += delta * 2;
            if (acc > 1) acc = 1;
        }
        actualSpeed = (moveRight ? 1 : -1) * (delta * speed) * acc;
        if (moveRight) {
            boundingBox.x += actualSpeed;
            if (boundingBox.x >= endPoint && !anim("jump")) {
                boundingBox.x = endPoint;
                acc = 0;
                // Snaps to the end, plays the jump once and queues walk to loop after it; the flip
                // event inside the jump reverses moveRight.
                state.setAnimation(0, "jump", false);
                state.addAnimation(0, "walk", true, 0);
            }
        } else {
            boundingBox.x += actualSpeed;
            if (boundingBox.x <= startPoint && !anim("jump")) {
                boundingBox.x = startPoint;
                acc = 0;
                state.setAnimation(0, "jump", false);
                state.addAnimation(0, "walk", true, 0);
            }
        }
    }

    private AnimationState.AnimationStateListener listener = new AnimationState.AnimationStateListener() {
        @Override
        public void start(AnimationState.TrackEntry trackEntry) {
        }

        @Override
        public void interrupt(AnimationState.TrackEntry trackEntry) {
        }

        @Override
        public void end(AnimationState.TrackEntry trackEntry) {
        }

        @Override
        public void dispose(AnimationState.TrackEntry trackEntry) {
        }

        @Override
        public void complete(AnimationState.TrackEntry trackEntry) {
        }

        @Override
        public void event(AnimationState.TrackEntry trackEntry, Event event) {
            String eventName = event.getData().getName();
            // dead starts the fade run in update; flip reverses the walking direction.
            if (eventName.equals("dead")) {
                targetAlpha = 0;
            } else if (eventName.equals("flip")) {
                moveRight = !moveRight;
            }
        }
    };

    public void update(float delta) {
        super.update(delta);
        if (anim("walk")) {
            // The walk advances with the distance moved: at speed 100 and delta 1/60, actualSpeed
            // is about 1.67, so the walk advances about 0.014 s instead of 0.0167 s; other
            // animations use real time.
            state.update(Math.abs(actualSpeed) * delta * 0.5f);
        } else {
            state.update(delta);
        }
        if (!flying) {
            moveHorizontal();
            // Fades at one unit of alpha per second, so the fade from 1 takes a second, then the
            // enemy turns inactive.
            if (alpha > targetAlpha) {
                alpha -= delta;
                if (alpha < 0) {
                    alpha = 0;
                    active = false;
                }
            }
        }
    }
    
    @Override
    public void destroyed(float velocityFix, float playerX) {
        super.destroyed(velocityFix, playerX);
        // Adds 100 points and the hit sound on top of the base class's knock-away.
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 100);
        g.playSound(a.enemy_hitS, 1);
    }

    @Override
    public void draw() {
        skel.getColor().a = alpha;
        skel.setFlipX(!moveRight);
        // Rotation is applied only once it is nonzero and the root bone was found.
        if (rotation != 0 && rootBone != null) {
            rootBone.setRotation(rotation);
        }
        skel.setY(boundingBox.y);
        skel.setX(boundingBox.x + boundingBox.width / 2);
        state.apply(skel);
        skel.updateWorldTransform();
        g.m.renderer.draw(b, skel);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
