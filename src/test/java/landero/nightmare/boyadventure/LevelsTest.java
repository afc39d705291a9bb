package landero.nightmare.boyadventure;

import com.badlogic.gdx.maps.MapObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.entities.Coin;
import landero.nightmare.boyadventure.screens.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
    /**
     * Each of the 32 maps loads as the level asked for, in its world's type, and reset builds one
     * object for every named map object but the spawn and the coin areas.
     */
    @Test
    public void everyLevelLoadsAndBuildsItsObjects() {
        GameHost host = GameHost.started();
        Game game = host.main().game;
        for (int level = 0; level < 32; level++) {
            game.loadLevel(level);
            assertEquals(level, game.level);
            assertEquals(level / 8, game.levelType);
            int named = 0;
            for (String layer : new String[] {"objects", "enemies"}) {
                for (MapObject object : host.main().a.map.getLayers().get(layer).getObjects()) {
                    if (!object.getName().equals("spawn") && !object.getName().equals("coins")) named++;
                }
            }
            int built = 0;
            for (DynamicObject object : game.objects) if (!(object instanceof Coin)) built++;
            assertEquals("level " + level, named, built);
            assertTrue("level " + level + " spawn", game.player.boundingBox.x > 0);
        }
    }
}
