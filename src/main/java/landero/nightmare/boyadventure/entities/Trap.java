/*
 * Sets up an enemy rooted where the map places it. Its box sits on the first tile column of its
 * map rectangle, and it plays a looping Spine idle animation. Each frame it checks for touches
 * from the player until it is knocked flying. Knocking it away scores 50 and plays the hit sound.
 * Drawing moves the skeleton to the box's bottom centre every frame, so the skeleton follows any
 * movement of the box.
 */
package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import landero.nightmare.boyadventure.blueprints.VerticalEnemy;
import landero.nightmare.boyadventure.screens.Game;

/**
 * A biting plant rooted in place. Any touch hurts the player, it cannot be stomped, and a shot
 * or a shielded player knocks it away.
 */
public class Trap extends VerticalEnemy {
    Skeleton skel;
    AnimationState state;

    float WIDTH = 40, HEIGHT = 50;

    public Trap(Game game, MapObject object) {
        super(game, object);

        Rectangle rect = ((RectangleMapObject) object).getRectangle();
        // Centred on the first tile column and standing on the rectangle's bottom, like the
        // barnacle.
        boundingBox.set(rect.x + game.mapLayer.getTileWidth() / 2 - WIDTH / 2, rect.y, WIDTH, HEIGHT);

        // The skeleton's origin is the box's bottom centre: with 70-wide tiles and a rectangle at
        // x 0, the box spans 15 to 55 and the skeleton stands at 35.
        skel = new Skeleton(a.venusData);
        skel.setX(boundingBox.x + boundingBox.width / 2);
        skel.setY(boundingBox.y);
        state = new AnimationState(new AnimationStateData(a.venusData));
        state.setAnimation(0, "idle", true);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        state.update(delta);
        // Once it is flying, touches no longer hurt the player.
        if (!flying) checkPlayerCollision();
    }

    @Override
    public void destroyed(float velocityFix, float playerX) {
        super.destroyed(velocityFix, playerX);
        // The 50 points appear at the centre of the box, half of what the snail gives.
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 50);
        g.playSound(a.enemy_hitS, 1);
    }

    @Override
    public void draw() {
        // The root bone takes the knock-away spin only once the rotation is nonzero.
        if (rotation != 0) skel.findBone("root").setRotation(rotation);
        skel.setX(boundingBox.x + boundingBox.width / 2);
        skel.setY(boundingBox.y);
        // The pose is applied and the world transform rebuilt after positioning, so the drawn
        // skeleton matches this frame's place.
        state.apply(skel);
        skel.updateWorldTransform();
        g.m.renderer.draw(b, skel);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
