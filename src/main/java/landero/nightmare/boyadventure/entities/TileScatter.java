package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.screens.Game;
import landero.nightmare.boyadventure.values.Physics;

/**
 * One 23x23 piece of a broken tile. It is thrown up and outward from its place in the 3x3 grid,
 * spins, falls, and is removed once below the view.
 */
public class TileScatter extends DynamicObject {
    static final float SIZE = 23;
    TextureRegion texture;
    float x, y, velocityX, velocityY, rotation, rotationSpd;

    /**
     * count is the piece's index in the grid, row by row from the bottom, and picks its texture.
     * yVel scales the upward throw: 0.8 for a block smashed from below or shot, 0.2 for a weak
     * block crumbling underfoot.
     */
    public TileScatter(Game game, int count, float x, float y, TextureRegion[] texture, float yVel) {
        super(game);
        this.texture = texture[count];
        this.x = x;
        this.y = y;
        int col = count % Game.SCATTER_FRG;
        int row = count / Game.SCATTER_FRG;
        // The left column flies left, the right column right and the middle one straight up.
        // Higher rows are thrown harder: at 0.8 the rows start at 640, 720 and 800 units/s.
        velocityX = (col - 1) * 150;
        velocityY = (800 + row * 100) * yVel;
        rotationSpd = (col - 1) * 360;
    }

    @Override
    public void update(float delta) {
        // Gravity of 900/s², so a piece thrown at 800 rises about 355 units.
        velocityY -= delta * 60 * Physics.OBJ_GRAVITY;
        x += velocityX * delta;
        y += velocityY * delta;
        rotation += rotationSpd * delta;
        if (y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight / 2 - SIZE) active = false;
    }

    @Override
    public void draw() {
        b.draw(texture, x, y, SIZE / 2, SIZE / 2, SIZE, SIZE, 1, 1, rotation);
    }

    @Override
    public void drawDebug() {
    }
}
