/*
 * Runs a platform that shuttles back and forth along one axis of a map rectangle, reading its
 * width in tiles, axis, start offset and speed from the map object's properties. Each update turns
 * speed into a signed whole-unit step, moves and clamps the box, resolves overlap with the player,
 * and, when movePlayer is set, shifts the player by the same step. The box is a 35-unit strip
 * whose sprite is drawn 35 below it.
 */
package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.screens.Game;

public class Platform extends DynamicObject {
    /**
     * Index 0 is the single-tile sprite; 1, 2 and 3 are the left end, middle and right end of
     * wider platforms.
     */
    TextureRegion[] texture;

    public boolean horizontal;
    public boolean moveRight;
    public boolean moveUp;
    /**
     * One-shot request, cleared once update has carried the player; nothing in this class sets it.
     */
    public boolean movePlayer;

    public Rectangle boundingBox = new Rectangle();

    float startPoint;
    float endPoint;
    float speed;
    int actualSpeed;
    int tile_width;

    public boolean onPlatform;

    public Platform(Game game, MapObject object, TextureRegion[] texture) {
        super(game);
        this.texture = texture;
        Rectangle rect = ((RectangleMapObject) object).getRectangle();

        // Properties arrive as strings; a missing tile_width, start_offset or speed makes the
        // parse throw, while a missing horizontal reads as false.
        tile_width = Integer.parseInt(object.getProperties().get("tile_width", String.class));
        horizontal = Boolean.parseBoolean(object.getProperties().get("horizontal", String.class));
        int offset = Integer.parseInt(object.getProperties().get("start_offset", String.class));

        if (horizontal) {
            startPoint = rect.x;
            // Leaves room for the platform's own width so its right edge stops at the rectangle's
            // edge: a 700-wide rect with 3 tiles of 70 gives endPoint rect.x + 490.
            endPoint = rect.x + rect.width - tile_width * game.mapLayer.getTileWidth();
        } else {
            // The box is the top 35 of a sprite drawn from 35 below it, so the sprite stays in the
            // rect from its bottom to its top.
            startPoint = rect.y + 35;
            endPoint = rect.y + rect.height - 35;
        }


        // start_offset shifts the starting box by whole tiles along the travel axis.
        if(horizontal)
            boundingBox.set(rect.x + offset * game.mapLayer.getTileWidth(), rect.y + 35, tile_width*game.mapLayer.getTileWidth(), 35);
        else
            boundingBox.set(rect.x, rect.y + 35 + offset * game.mapLayer.getTileHeight(), tile_width*game.mapLayer.getTileWidth(), 35);

        speed = Float.parseFloat(object.getProperties().get("speed", String.class));
    }

    @Override
    public void update(float delta) {
        // Rounds the step up to whole units, so any positive speed moves at least 1 per update:
        // speed 100 at delta 1/60 gives ceil(1.67) = 2.
        actualSpeed = MathUtils.ceil(speed * delta);
        // Signs the step by the current direction; both flags start false, so a new platform first
        // moves left or down toward startPoint.
        actualSpeed = (((horizontal && moveRight) || (!horizontal && moveUp))? 1 : -1) * actualSpeed;

        if(horizontal) {
            moveHorizontal();
            checkPlayerHorizontalCollision();
        } else  {
            moveVertical();
            checkPlayerVerticalCollision();
        }

        // The step keeps the sign it had before the move, even if the move reversed direction this
        // update, so the player is shifted the way the platform just went and the player's side
        // check for that direction runs.
        if(movePlayer) {
            g.player.boundingBox.x += actualSpeed;
            if(actualSpeed > 0) {
                g.player.checkRightSideCollision();
            } else {
                g.player.checkLeftSideCollision();
            }
            movePlayer = false;
        }
    }

    void moveVertical() {
        // Both branches add the already signed step; they differ only in which bound clamps the
        // box and flips the direction.
        if (moveUp) {
            boundingBox.y += actualSpeed;
            if (boundingBox.y >= endPoint) {
                boundingBox.y = endPoint;
                moveUp = false;
            }
        } else {
            boundingBox.y += actualSpeed;
            if (boundingBox.y <= startPoint) {
                boundingBox.y = startPoint;
                moveUp = true;
            }
        }
    }

    void moveHorizontal() {
        if (moveRight) {
            boundingBox.x += actualSpeed;
            if (boundingBox.x >= endPoint) {
                boundingBox.x = endPoint;
                moveRight = false;
            }
        } else {
            boundingBox.x += actualSpeed;
            if (boundingBox.x <= startPoint) {
                boundingBox.x = startPoint;
                moveRight = true;
            }
        }
    }

    void checkPlayerVerticalCollision() {
        if(Intersector.overlaps(boundingBox, g.player.boundingBox)) {
            // Compares centres: a player centred above the platform's centre is set on top and
            // grounded, with vertical speed zeroed only while the platform rises; otherwise the
            // player is put 1 unit below it and any upward jump is cut off.
            if(g.player.boundingBox.y + g.player.boundingBox.height/2 > boundingBox.y + boundingBox.height/2) {
                g.player.boundingBox.y = boundingBox.y + boundingBox.height;
                if (moveUp)
                    g.player.velocityY = 0;
                g.player.playerOnGround();
            } else {
                g.player.boundingBox.y = boundingBox.y - g.player.boundingBox.getHeight() - 1;
                if (g.player.velocityY > 0) {
                    g.player.velocityY = 0;
                    g.player.jumping = false;
                    g.player.highJump = false;
                    g.player.highJumpFrame = 0;
                }
            }
        }
    }

    void checkPlayerHorizontalCollision() {
        if (Intersector.overlaps(boundingBox, g.player.boundingBox)) {
            // Pushes the player out to whichever side its centre is on, with no landing on top.
            if (g.player.boundingBox.x + g.player.boundingBox.width / 2 > boundingBox.x + boundingBox.width / 2) {
                g.player.boundingBox.x = boundingBox.x + boundingBox.width;
            } else {
                g.player.boundingBox.x = boundingBox.x - g.player.boundingBox.width;
            }

        }
    }

    public int getSpeed() {
        // Signed displacement of the last update, not the configured speed.
        return actualSpeed;
    }

    @Override
    public void draw() {
        if(tile_width > 1) {
            // Three tiles draw pieces 1, 2 and 3 at 0, 1 and 2 tile widths; two tiles draw only
            // the two ends.
            for (int i = 0; i < tile_width; i++) {
                if (i == 0)
                    b.draw(texture[1], boundingBox.x, boundingBox.y - 35, a.getTextureWidth(texture[1]), a.getTextureHeight(texture[1]));
                else if (i < tile_width - 1)
                    b.draw(texture[2], boundingBox.x + i * g.mapLayer.getTileWidth(), boundingBox.y - 35, a.getTextureWidth(texture[2]), a.getTextureHeight(texture[2]));
                else
                    b.draw(texture[3], boundingBox.x + i * g.mapLayer.getTileWidth(), boundingBox.y - 35, a.getTextureWidth(texture[3]), a.getTextureHeight(texture[3]));
            }
        } else {
            b.draw(texture[0], boundingBox.x, boundingBox.y - 35, a.getTextureWidth(texture[0]), a.getTextureHeight(texture[0]));
        }
    }

    @Override
    public void drawDebug() {
    }
}
