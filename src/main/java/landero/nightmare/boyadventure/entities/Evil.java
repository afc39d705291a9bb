/*
 * A ghost enemy that guards a zone read from its map rectangle: horizontally from its left edge to
 * its right edge less the ghost's width, vertically from the rectangle's y down three tiles. While
 * alive, each update steers it toward the player inside the zone, or back to the top corner on the
 * player's side, then checks contact. On contact an invincible player knocks it away and any other
 * player dies. Once knocked away it flies ballistically with spin until it is 200 units beyond the
 * camera view, then turns inactive.
 */
package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.screens.Game;
import landero.nightmare.boyadventure.values.Physics;

public class Evil extends DynamicObject {
    Rectangle boundingBox = new Rectangle();
    boolean moveRight;
    float WIDTH = 45, HEIGHT = 45, speed;
    Skeleton skel;
    AnimationState state;
    float delta;
    /**
     * Zone limits; maxY is also the height of both resting corners, (minX, maxY) and (maxX, maxY).
     */
    float minX, maxX;
    float maxY, minY;

    boolean ghost;
    boolean flying;
    /**
     * Used only after destroyed: the spin, rotation and velocity of the knocked-away flight.
     */
    float rotation, rotationSpd;
    float flightVelX, flightVelY;
    float alpha;

    public Evil(Game game, MapObject object) {
        super(game);
        MapProperties mapProperties = object.getProperties();
        Rectangle rectangle = ((RectangleMapObject) object).getRectangle();
        boolean  startLeftSide = Boolean.parseBoolean(mapProperties.get("startLeftSide", String.class));

            skel = new Skeleton(a.ghostData);
            state = new AnimationState(new AnimationStateData(a.ghostData));
            state.setAnimation(0, "idle", true);

        skel.setX(boundingBox.x + boundingBox.width / 2);
        skel.setY(boundingBox.y + boundingBox.height / 2);
        skel.findBone("root").setScaleX(0.8f);
        skel.findBone("root").setScaleY(0.8f);
        minX = rectangle.x;
        maxX = rectangle.x + rectangle.width - WIDTH;
        maxY = rectangle.y;
        minY = maxY - (game.mapLayer.getTileHeight()*3f);
        boundingBox.y = rectangle.y;
        if (startLeftSide) {
            boundingBox.x = minX;
            moveRight = true;
        } else {
            boundingBox.x = maxX;
            moveRight = false;
        }
        boundingBox.setHeight(HEIGHT);
        boundingBox.setWidth(WIDTH);

        // Speed grows by 2 per level up to 220; level 25 would give 230 and is capped.
        speed = 180 + (game.level * 2);
        if (speed > 220) speed = 220;
    }

    void move() {
        float x = g.player.skel.getX();
        float y = g.player.skel.getY();
        float centerX = boundingBox.x + boundingBox.width / 2;
        float centerY = boundingBox.y + boundingBox.height / 2;

        // Guard for a box already outside the zone; the clamps at the end of move keep move itself
        // from pushing it out.
        if (boundingBox.x < minX || boundingBox.x > maxX || boundingBox.y > maxY || boundingBox.y < minY) {
            return;
        }
        float speedFix = 1;

        // Distances from the box's lower-left corner to the two resting corners.
        float leftDst = distance(minX, maxY, boundingBox.x, boundingBox.y);
        float rightDst = distance(maxX, maxY, boundingBox.x, boundingBox.y);

        // Player inside the zone: chase
        if (x > minX + boundingBox.width / 2 && x < maxX && y > minY && y < maxY) {
            float angle = MathUtils.atan2(y - centerY, x - centerX);
            boundingBox.x += MathUtils.cos(angle) * delta * speed;
            boundingBox.y += MathUtils.sin(angle) * delta * speed;
            moveRight = MathUtils.cos(angle)*delta*speed > 0;
        }

        // Resting at a top corner: face the player
        else if (leftDst <= 3 || rightDst <= 3) {
            moveRight = x > boundingBox.x + boundingBox.width / 2;
        }

        // Return to the top corner on the player's side, slowing down near it
        else if (x < boundingBox.x) {
            float angle = MathUtils.atan2(maxY - boundingBox.y, minX - boundingBox.x);
            if (leftDst < 40) {
                // Slows within 40 units of the corner: 20 units away gives half speed, and below 4
                // units the 0.1 floor applies, so the box still reaches the 3-unit rest range.
                speedFix = leftDst / 40;
                if (speedFix < 0.1f) speedFix = 0.1f;
            }

            boundingBox.x += MathUtils.cos(angle) * delta * speed* speedFix;
            boundingBox.y += MathUtils.sin(angle) * delta * speed* speedFix;
        } else if (x > boundingBox.x + boundingBox.width / 2) {
            float angle = MathUtils.atan2(maxY - boundingBox.y, maxX - boundingBox.x);
            if (rightDst < 40) {
                speedFix = rightDst / 40;
                if (speedFix < 0.1f) speedFix = 0.1f;
            }
            boundingBox.x += MathUtils.cos(angle) * delta * speed* speedFix;
            boundingBox.y += MathUtils.sin(angle) * delta * speed* speedFix;
        }
        // The clamps keep the box in the zone; when the player's x lies between the box's left
        // edge and its centre, no branch above runs and the ghost holds still this frame.
        if (boundingBox.x > maxX) boundingBox.x = maxX;
        if (boundingBox.x < minX) boundingBox.x = minX;
        if (boundingBox.y > maxY) boundingBox.y = maxY;
        if (boundingBox.y < minY) boundingBox.y = minY;
    }
    /**
     * True only when track 0 has an entry playing that animation.
     */
    public boolean anim(String animationName) {
        if (state.getCurrent(0) == null) return false;
        return state.getCurrent(0).getAnimation().getName().equals(animationName);
    }
    void setAnimation(String name) {
        // Restarts the looping animation only when the name changes, so calling it every frame
        // does not reset it.
        if (!state.getCurrent(0).getAnimation().getName().equals(name)) state.setAnimation(0, name, true);
    }
    float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }
    public void update(float delta) {
        this.delta = delta;
        state.update(delta);
        // A knocked-away ghost no longer chases or collides; it only flies until out of view.
        if (flying) {
            updateFlight();
            checkOutOfBounds();
        } else {
            move();
            checkPlayerCollision();
        }
    }

    boolean fairDistance(float dst) {
        return true;
    }


    void updateFlight() {
        // Gravity bends the flight down while the sideways speed stays constant.
        flightVelY -= delta * 60 * Physics.OBJ_GRAVITY;
        boundingBox.x += delta * flightVelX;
        boundingBox.y += delta * flightVelY;
        rotation += delta * rotationSpd;
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }

    void checkPlayerCollision() {
        if (!Intersector.overlaps(boundingBox, g.player.boundingBox)) return;
        if (g.player.powerUpInvincibleT > 0) {
            // velocityFix 1 gives the full knock-away speed, sending the ghost away from the
            // player's x.
            destroyed(1, g.player.skel.getX());
        } else {
            g.player.died(false);
        }
    }

    @Override
    public void draw() {
        if (ghost) {
            skel.setFlipX(!moveRight);
        } else {
            skel.setFlipX(moveRight);
        }

        skel.setX(boundingBox.x + boundingBox.width / 2 - 2);
        skel.setY(boundingBox.y + 10);
        // Rotation is applied only once positive, so an unhit ghost keeps the root bone's own
        // rotation.
        if (rotation > 0) skel.findBone("root").setRotation(rotation);
        state.apply(skel);
        skel.updateWorldTransform();
        g.m.renderer.draw(b, skel);
    }

    public void destroyed(float velocityFix, float playerX) {
        // Launch ranges: 600 to 800 upward, 800 to 1000 sideways away from playerX, spin 500 to
        // 700, each scaled by velocityFix.
        flightVelY = (MathUtils.random(200) + 600) * velocityFix;
        flightVelX = (boundingBox.x + boundingBox.width / 2 > playerX ? 1 : -1) * (MathUtils.random(200) + 800) * velocityFix;
        drawOrder = 0;
        rotationSpd = (MathUtils.random(-100, 100) + 600) * velocityFix;
        flying = true;
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 50);
        g.playSound(a.enemy_hitS, 1);
    }

    private void checkOutOfBounds() {
        // A 200-unit margin beyond the camera view lets the flight leave the screen before the
        // ghost is deactivated.
        if (boundingBox.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth / 2 - 200 ||
                boundingBox.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth / 2 + 200 ||
                boundingBox.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight / 2 + 200 ||
                boundingBox.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight / 2 - 200) {
            active = false;
        }
    }
}
