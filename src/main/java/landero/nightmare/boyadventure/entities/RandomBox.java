package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.screens.Game;

/**
 * A map-placed box that gives one random power-up the first time it is bumped from below, then
 * shows the depleted image.
 */
public class RandomBox extends DynamicObject {
    public Rectangle boundingBox = new Rectangle();
    int frame;
    float frameT;
    boolean depleted;

    /**
     * The box is always 70x70, like the coin box, whatever size the map rectangle has.
     */
    public RandomBox(Game game, MapObject object) {
        super(game);
        Rectangle rectangle = ((RectangleMapObject) object).getRectangle();
        boundingBox.set(rectangle.x, rectangle.y, 70, 70);
    }

    @Override
    public void update(float delta) {
        // A new frame every 0.1 s, looping through all 9 frames in 0.9 s.
        frameT += delta;
        if (frameT > 0.1f) {
            frameT = 0;
            frame++;
            if (frame >= a.randomBoxR.length) frame = 0;
        }
    }

    public void hit() {
        // Later bumps on an emptied box give nothing.
        if (depleted) return;
        depleted = true;
        // Player's power-up ids run 1 to 6: weapon, shield, flash, magnet, sword, life, each
        // equally likely.
        g.player.getPowerUp(MathUtils.random(1, 6));
        g.playSound(a.power_hitS, 1);
    }

    @Override
    public void draw() {
        if (depleted) b.draw(a.randomBoxDepletedR, boundingBox.x, boundingBox.y);
        else b.draw(a.randomBoxR[frame], boundingBox.x, boundingBox.y);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
