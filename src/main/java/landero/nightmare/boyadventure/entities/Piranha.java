/*
 * Runs a fish enemy that moves up and down inside a map rectangle on the inherited vertical-enemy
 * logic, flapping between two frames and tilting with its vertical speed. It moves, checks the
 * player and animates only while flying is false, and draw picks a texture set by level type.
 */
package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

import landero.nightmare.boyadventure.blueprints.VerticalEnemy;
import landero.nightmare.boyadventure.screens.Game;

public class Piranha extends VerticalEnemy {
    int frame;
    float frameT;
    float rotation;

    float WIDTH = 35, HEIGHT = 35;

    public Piranha(Game game, MapObject object) {
        super(game, object);

        Rectangle rect = ((RectangleMapObject)object).getRectangle();
        startPoint = rect.y;
        // The top bound subtracts the fish texture height rather than the 35-unit box.
        endPoint = rect.y + rect.height - a.getTextureHeight(a.fishR[0]);

        boundingBox.set(rect.x + game.mapLayer.getTileWidth()/2-WIDTH/2, rect.y, WIDTH, HEIGHT);

        float dist = endPoint - startPoint;

        affectedByGravity = true;
        drawOrder = -1;
        // Launch speed grows with the square root of the travel distance, so dist 240 gives 120.
        jumpSpeed = (float)Math.sqrt(60f*dist);
    }

    @Override
    public void destroyed(float velY, float originX) {
        super.destroyed(velY, originX);
        g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height/2, 50);
        g.playSound(a.enemy_hitS, 1f);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if(!flying) {
            moveGravity();
            checkPlayerCollision();
            updateFrame();
        }
    }

    void updateFrame() {
        // The timer grows with speed per update rather than with delta; at velocityY 200 it gains
        // 0.1 each update and flips frames every second update, and at rest it never flips.
        frameT += Math.abs(velocityY * 0.0005f);
        if(frameT > 0.15f) {
            frameT = 0;
            frame++;
            if(frame > 1)
                frame = 0;
        }
    }

    @Override
    public void draw() {
        // Tilt in degrees follows vertical speed: rising at 50 gives -40, capped at 0 from 90 up;
        // at rest it is -90; falling at -100 gives -150, floored at -180.
        if(velocityY > 0) {
            rotation = velocityY - 90;
            if(rotation > 0) rotation = 0;
        } else {
            rotation = velocityY * 0.6f - 90;
            if(rotation < -180) rotation = -180;
        }

        TextureRegion[] texture = a.fishR;
        if(g.levelType == Game.DESERT)
            texture = a.fishRedR;
        else if(g.levelType == Game.ICE)
            texture = a.fishTealR;

        // Size and origin always come from the default fish frame, so the desert and ice sets are
        // drawn at that size, at 0.8 scale about the centre.
        b.draw(texture[frame], boundingBox.x - a.getTextureWidth(a.fishR[0])/2 + boundingBox.width/2,
                boundingBox.y - a.getTextureHeight(a.fishR[0])/2 + boundingBox.height/2,
                a.getTextureWidth(a.fishR[0])/2, a.getTextureHeight(a.fishR[0])/2,
                a.getTextureWidth(a.fishR[0]), a.getTextureHeight(a.fishR[0]), 0.80f, 0.8f, rotation);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
