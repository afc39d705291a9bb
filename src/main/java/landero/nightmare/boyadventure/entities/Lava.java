/*
 * Runs a fireball hazard that moves up and down inside a map rectangle on the inherited
 * vertical-enemy state. The constructor derives the travel range, box and jumpSpeed from the
 * rectangle. While flying is false, update spins it and calls the inherited gravity move and
 * player check. destroyed adds score and a sound after the inherited handling, and draw stacks one
 * large spinning sprite with two small ones circling it.
 */
package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import landero.nightmare.boyadventure.blueprints.VerticalEnemy;
import landero.nightmare.boyadventure.screens.Game;

public class Lava extends VerticalEnemy {
    float rotation;

    float WIDTH = 26, HEIGHT = 26;

    public Lava(Game game, MapObject object) {
        super(game, object);

        Rectangle rect = ((RectangleMapObject)object).getRectangle();
        // The top bound subtracts the 26-unit box size, so a box resting at endPoint ends flush
        // with the rectangle's top.
        startPoint = rect.y;
        endPoint = rect.y + rect.height - WIDTH;

        // Centres the box on the first tile column; with 70-wide tiles it sits 22 units right of
        // rect.x.
        boundingBox.set(rect.x + game.mapLayer.getTileWidth()/2-WIDTH/2, rect.y, WIDTH, HEIGHT);

        float dist = endPoint - startPoint;

        affectedByGravity = true;
        drawOrder = -1;
        // Launch speed grows with the square root of the travel distance: a 300-unit rectangle
        // gives dist 274 and jumpSpeed about 128.
        jumpSpeed = (float)Math.sqrt(60f*dist);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if(!flying) {
            // Spin advances 300 degrees per second and drives both the sprite rotation and the
            // orbit in draw.
            rotation += 300 * delta;

            moveGravity();
            checkPlayerCollision();
        }
    }

    @Override
    public void destroyed(float velY, float originX) {
        super.destroyed(velY, originX);
        g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height/2, 50);
        g.playSound(a.enemy_hitS, 1f);
    }

    public void hit() {}

    @Override
    public void draw() {
            b.draw(a.fireballR, boundingBox.x - a.getTextureWidth(a.fireballR)/2 + boundingBox.width/2,
                boundingBox.y - a.getTextureHeight(a.fireballR)/2 + boundingBox.height/2,
                a.getTextureWidth(a.fireballR)/2, a.getTextureHeight(a.fireballR)/2,
                a.getTextureWidth(a.fireballR), a.getTextureHeight(a.fireballR), 0.80f, 0.8f, rotation);

        // Pulses the orbit radius between 0.8 and 1.0 of 25 units as rotation turns.
        float scale = 0.8f + 0.2f * Math.abs(MathUtils.cosDeg(rotation));

        // Two small copies orbit at angles -1.5·rotation and 1.5·(90 - rotation), 135 degrees
        // apart; at rotation 0 they sit at offsets (25, 0) and about (-17.7, 17.7).
        b.draw(a.fireballR, boundingBox.x - a.getTextureWidth(a.fireballR)/2 + boundingBox.width/2 + MathUtils.cosDeg(-rotation * 1.5f) * 25 * scale,
                boundingBox.y - a.getTextureHeight(a.fireballR)/2 + boundingBox.height/2 + MathUtils.sinDeg(-rotation * 1.5f) * 25 * scale,
                a.getTextureWidth(a.fireballR)/2, a.getTextureHeight(a.fireballR)/2,
                a.getTextureWidth(a.fireballR), a.getTextureHeight(a.fireballR), 0.3f, 0.3f, rotation * 2);


        b.draw(a.fireballR, boundingBox.x - a.getTextureWidth(a.fireballR)/2 + boundingBox.width/2 + MathUtils.cosDeg((-rotation + 90) * 1.5f) * 25 * scale,
                boundingBox.y - a.getTextureHeight(a.fireballR)/2 + boundingBox.height/2 + MathUtils.sinDeg((-rotation + 90) * 1.5f) * 25 * scale,
                a.getTextureWidth(a.fireballR)/2, a.getTextureHeight(a.fireballR)/2,
                a.getTextureWidth(a.fireballR), a.getTextureHeight(a.fireballR), 0.3f, 0.3f, rotation * 2);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
