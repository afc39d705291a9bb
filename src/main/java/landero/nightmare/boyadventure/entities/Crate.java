/*
 * A one-time treasure pickup centred on its map tile that loops an idle animation. The first time
 * its box overlaps the player's, it awards 500 points, plays the take animation once and plays a
 * sound. The collected flag stops later overlaps from scoring again.
 */
package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.screens.Game;

public class Crate extends DynamicObject {
    Rectangle boundingBox = new Rectangle();
    float WIDTH = 60, HEIGHT = 60;
    Skeleton skel;
    AnimationState state;
    int outfit;
    public boolean collected;

    public Crate(Game game, MapObject object) {
        super(game);
        Rectangle rectangle = ((RectangleMapObject) object).getRectangle();
        skel = new Skeleton(a.treasureData);
        state = new AnimationState(new AnimationStateData(a.treasureData));
        state.setAnimation(0, "idle", true);
        skel.setX(rectangle.x + game.mapLayer.getTileWidth() / 2);
        skel.setY(rectangle.y);
        // A 60 by 60 box centred on the tile, its top 5 units below rectangle.y plus one tile
        // height.
        boundingBox.set(rectangle.x + game.mapLayer.getTileWidth() / 2 - WIDTH / 2, rectangle.y - (HEIGHT - game.mapLayer.getTileHeight()) - 5, WIDTH, HEIGHT);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }

    @Override
    public void draw() {
        // Each frame the skeleton is placed 22 units above the box bottom; its x stays where the
        // constructor put it.
        skel.setY(boundingBox.y + 22);
        state.apply(skel);
        skel.updateWorldTransform();
        g.m.renderer.draw(b, skel);
    }

    @Override
    public void update(float delta) {
        state.update(delta);
        checkPlayerCollision();
    }

    public void checkPlayerCollision() {
        if (Intersector.overlaps(boundingBox, g.player.boundingBox) && !collected) {
            g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height, 500);
            collected = true;
            state.setAnimation(0, "take", false);
            g.playSound(a.treasureS, 1);
        }
    }
}
