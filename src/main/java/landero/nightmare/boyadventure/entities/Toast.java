package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.screens.Game;

/**
 * A spring standing on the ground. The player handles the bounce; hit only pops the board up so
 * the coil stretches and settles again.
 */
public class Toast extends DynamicObject {
    public Rectangle boundingBox = new Rectangle();
    /**
     * The upward speed the player takes: twice the jump speed of 500. Under the player's gravity
     * of 1500/s² that rises 1000²/3000 ≈ 333 units, almost 5 tiles of 70 and about twice the
     * highest held jump.
     */
    public float force = 1000;
    float WIDTH = 70, HEIGHT = 35;
    float offsetY, velocity;

    /**
     * The box is 70x35 on the bottom-left of the map rectangle, whatever size the rectangle has.
     */
    public Toast(Game game, MapObject object) {
        super(game);
        Rectangle rectangle = ((RectangleMapObject) object).getRectangle();
        boundingBox.set(rectangle.x, rectangle.y, WIDTH, HEIGHT);
    }

    @Override
    public void update(float delta) {
        // The coin box's bounce: a hit sets velocity 300 against a pull of 1500/s², so the board
        // peaks 30 units up after 0.2 s.
        offsetY += velocity * delta;
        velocity -= delta * 60 * 25;
        if (offsetY < 0) offsetY = 0;
    }

    public void hit() {
        velocity = 300;
    }

    @Override
    public void draw() {
        // The board's top is the box top plus the pop, and the coil fills the space from the box
        // bottom up to the board.
        float boardHeight = a.getTextureHeight(a.springBoardR);
        b.draw(a.springR, boundingBox.x, boundingBox.y, WIDTH, HEIGHT - boardHeight + offsetY);
        b.draw(a.springBoardR, boundingBox.x, boundingBox.y + HEIGHT - boardHeight + offsetY, WIDTH, boardHeight);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
