/*
 * A coin box placed from a map rectangle whose "coins" property sets how many coins it can give
 * out. Each update runs the bounce, the idle frame cycle and, while the player's magnet power-up
 * lasts, the automatic release of coins. hit() releases one coin with score and sound. Both paths
 * draw from value and set depleted at zero, after which draw shows the depleted image.
 */
package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.screens.Game;
import landero.nightmare.boyadventure.screens.Menu;

public class CoinBox extends DynamicObject {
    public Rectangle boundingBox = new Rectangle();
    int frame = 5;
    float frameT, frameCD, offsetY, velocity, magnetD;
    TextureRegion texture;
    int value;
    boolean depleted;
    float delta;

    public CoinBox(Game game, final MapObject object) {
        super(game);
        MapProperties mapProperties = object.getProperties();
        Rectangle rectangle = ((RectangleMapObject) object).getRectangle();
        boundingBox.set(rectangle.x, rectangle.y, 70, 70);
        // A missing or non-numeric coins property makes parseInt throw.
        value = Integer.parseInt(mapProperties.get("coins", String.class));
    }

    public void update(float delta) {
        this.delta = delta;
        animate();
        updateFrame();
        if (g.player.powerUpMagnetT > 0) magneted();
    }

    /**
     * True when the box is within 50 units of the left or right view edge or 20 of the top or
     * bottom, or outside the view, so magnet coins come only from boxes well inside it.
     */
    private boolean outCam() {
        return boundingBox.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth / 2 + 50 || boundingBox.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth / 2 - 50
                || boundingBox.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight / 2 - 20 || boundingBox.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight / 2 + 20;
    }

    /**
     * Steps one frame every 0.08 s, then holds frame 5 for 2 s; the starting frame 5 wraps to 0 on
     * the first step, so the cycle runs 0 to 5.
     */
    void updateFrame() {
        frameCD -= delta;
        if (frameCD < 0) {
            frameT -= delta;
            if (frameT < 0) {
                frame++;
                frameT = 0.08f;
                if (frame == 5) frameCD = 2;
                if (frame > 5) frame = 0;
            }
        }
    }

    /**
     * Gravity is 1500 units per second squared: after hit sets velocity to 200, the box rises
     * about 13 units over roughly 0.13 s, then settles at 0.
     */
    void animate() {
        offsetY += velocity * delta;
        velocity -= delta * 60 * 25;
        if (offsetY < 0) offsetY = 0;
    }

    public void hit() {
        // offsetY <= 0 blocks a new coin while the box is still bouncing.
        if (value > 0 && offsetY <= 0) {
            value--;
            if (value <= 0) depleted = true;
            float x = boundingBox.x + boundingBox.width / 2;
            g.objects.add(new BoxCoin(g, x, boundingBox.y + boundingBox.height / 2, false));
            // The bonus comes from the coinValue entry picked by itemUnlock[Menu.COIN], times 100 and
            // truncated; a 0.5 entry gives 150.
            g.addScore(x, boundingBox.y + boundingBox.height + 40, 100 + (int) (g.m.menu.coinValue[g.m.menu.itemUnlock[Menu.COIN]] * 100));
            g.playSound(a.coinBoxS, 1);
            velocity = 200;
        }
    }


    public void magneted() {
        // Waits 0.4 s between coins; magnetD resets only after a coin, so a box that was out of
        // view gives one as soon as it comes into view.
        if (magnetD < 0.4f && !depleted) {
            magnetD += delta;
            return;
        }
        if (value > 0 && !outCam()) {
            value--;
            if (value <= 0) depleted = true;
            float x = boundingBox.x + boundingBox.width / 2;
            g.objects.add(new BoxCoin(g, x, boundingBox.y + boundingBox.height / 2, true));
            magnetD = 0;
        }
    }

    @Override
    public void drawDebug() {
    }

    @Override
    public void draw() {
        if (depleted) b.draw(g.coinBoxDepletedR, boundingBox.x, boundingBox.y + offsetY);
        else b.draw(a.coinBoxR[frame], boundingBox.x, boundingBox.y + offsetY);
    }
}
