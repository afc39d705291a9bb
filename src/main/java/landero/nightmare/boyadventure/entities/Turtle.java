package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;

import landero.nightmare.boyadventure.blueprints.HorizontalEnemy;
import landero.nightmare.boyadventure.screens.Game;

/**
 * A snail that patrols its map rectangle at a constant speed. A stomp hides it in its shell for
 * good: it stops and stays solid, so the player walks against it as a wall and bounces off its
 * top.
 */
public class Turtle extends HorizontalEnemy {
    Skeleton skel;
    AnimationState state;
    Bone rootBone;
    float WIDTH = 50;
    float HEIGHT = 40;

    public Turtle(Game game, final MapObject object) {
        super(game, object);
        Rectangle rectangle = ((RectangleMapObject) object).getRectangle();
        startPoint = rectangle.x;
        endPoint = rectangle.x + rectangle.width - WIDTH;
        boundingBox.set(rectangle.x, rectangle.y, WIDTH, HEIGHT);
        // The same slow pace on every level, in units per second.
        speed = 60;

        skel = new Skeleton(a.turtleData);
        skel.setX(boundingBox.x + boundingBox.width / 2);
        skel.setY(boundingBox.y);
        state = new AnimationState(new AnimationStateData(a.turtleData));
        state.setAnimation(0, "walk", true);
        rootBone = skel.findBone("root");
        solid = true;
    }

    /**
     * Only the first stomp scores; the player bounces on the shell again and again.
     */
    @Override
    public void hit() {
        if (shell) return;
        shell = true;
        g.playSound(a.enemy_hitS, 1);
        state.setAnimation(0, "shell", false);
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height, 100);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        state.update(delta);
        if (!flying && !shell) moveHorizontal();
    }

    @Override
    public void destroyed(float velocityFix, float playerX) {
        super.destroyed(velocityFix, playerX);
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 100);
        g.playSound(a.enemy_hitS, 1);
    }

    @Override
    public void draw() {
        skel.setFlipX(!moveRight);
        if (rotation != 0) rootBone.setRotation(rotation);
        skel.setX(boundingBox.x + boundingBox.width / 2);
        skel.setY(boundingBox.y);
        state.apply(skel);
        skel.updateWorldTransform();
        g.m.renderer.draw(b, skel);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
