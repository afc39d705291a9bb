/*
 * A bird enemy that patrols horizontally through its base class's patrol logic, with a skin chosen
 * by level type. Its flap animation speeds up with its movement speed. Once knocked away it stops
 * patrolling, and its death update drops it under gravity until it falls below y = -200 and turns
 * inactive.
 */
package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import landero.nightmare.boyadventure.blueprints.HorizontalEnemy;
import landero.nightmare.boyadventure.screens.Game;
import landero.nightmare.boyadventure.values.Physics;

public class Flying extends HorizontalEnemy {
    private Skeleton skel;
    private AnimationState state;
    float WIDTH = 50;
    float HEIGHT = 40;
    String type;

    public Flying(Game game, final MapObject object) {
        super(game,object);
        MapProperties mapProperties = object.getProperties();
        Rectangle rectangle = ((RectangleMapObject) object).getRectangle();
        startPoint = rectangle.x;
        // endPoint is the last x at which the whole 50-unit body still fits in the rectangle.
        endPoint = rectangle.x + rectangle.width - WIDTH;
        boundingBox.set(rectangle.x, rectangle.y, WIDTH, HEIGHT);
        // Map speed plus a random 0 to 5 plus 2 per level, capped at 220.
        speed = Float.parseFloat(mapProperties.get("speed", String.class)) + MathUtils.random(5f) + (game.level * 2);
        if (speed > 220) speed = 220;
        skel = new Skeleton(a.birdData);
        if (game.levelType == Game.GRASS) {
            skel.setSkin("0");
        } else if (game.levelType == Game.DESERT) {
            skel.setSkin("1");
        } else if (game.levelType == Game.DUNGEON) {
            skel.setSkin("2");
        } else if (game.levelType == Game.ICE) {
            skel.setSkin("3");
        }
        skel.setSlotsToSetupPose();
        skel.setX(boundingBox.x + boundingBox.width / 2);
        skel.setY(boundingBox.y - boundingBox.height / 2);
        state = new AnimationState(new AnimationStateData(a.birdData));
        state.setAnimation(0, "flapping", true);
        solid = true;
    }

    public void update(float delta) {
        super.update(delta);
        // Animation time follows speed: at speed 100 the flapping plays in real time, at 220 at
        // 2.2 times.
        state.update(Math.abs(speed) * delta * 0.01f);
        if (!flying) {
            updateVelocity();
            moveHorizontal();
        }
    }

    public void destroyed(float velocityFix, float playerX) {
        // Adds 50 points and the hit sound on top of the base class's knock-away.
        super.destroyed(velocityFix, playerX);
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 50);
        g.playSound(a.enemy_hitS, 1);
    }

    public void hit() {

    }

    @Override
    public void updateDeathAnimation() {
        velocityY -= delta * 60 * Physics.OBJ_GRAVITY;
        boundingBox.y += velocityY * delta;
        if (boundingBox.y < -200) active = false;
    }


    @Override
    public void drawDebug() {
            debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }

    @Override
    public void draw() {
        // Flipped while moving left; rotation is applied only once positive.
        skel.setFlipX(!moveRight);
        skel.setY(boundingBox.y);
        skel.setX(boundingBox.x + boundingBox.width / 2);
        if (rotation > 0) skel.findBone("root").setRotation(rotation);
        state.apply(skel);
        skel.updateWorldTransform();
        g.m.renderer.draw(b, skel);
    }


}
