package landero.nightmare.boyadventure;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import landero.nightmare.boyadventure.entities.Player;
import landero.nightmare.boyadventure.screens.Game;

import static android.view.KeyEvent.KEYCODE_D;
import static landero.nightmare.boyadventure.PlayTest.keyFrames;
import static landero.nightmare.boyadventure.PlayTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: coins, coin box, random box, treasure, stars, key and chest, destructible and weak blocks. */
@RunWith(RobolectricTestRunner.class)
public class PickupsTest {
    static boolean tile(Game game, int col, int row) {
        TiledMapTileLayer.Cell cell = game.mapLayer.getCell(col, row);
        return cell != null && cell.getTile() != null;
    }

    /** Jumps from under a box and waits until the player and the box have settled. */
    static void bump(GameHost host) {
        tap(host, host.main().game.upCirc);
        host.frames(12);
    }

    @Test
    public void pickUpsScoreAsTheCodeSays() {
        MenuJobsTest.saved("bullets", 1, "itemUnlock5", 2, "itemUnlock4", 4); // Coins bought up to 2, Magnet to 4
        GameHost host = GameHost.inLevel(0);
        Game game = host.main().game;
        Player player = host.main().player;
        keyFrames(host, KEYCODE_D, 30); // through the coins at (2..4,2): 100 + 25 a Coins level each
        assertEquals(450, game.score);
        player.boundingBox.x = 435; // under the coin box: as much a bump for its 5 coins
        for (int i = 0; i < 6; i++) bump(host);
        assertEquals(1200, game.score);
        int bullets = player.bullets, lives = player.lives;
        player.boundingBox.x = 645; // under the random box: one power-up, once
        bump(host);
        bump(host);
        int gained = game.powerUpGained[0] + game.powerUpGained[1] + game.powerUpGained[2] + game.powerUpGained[3];
        assertEquals(1, gained + (player.bullets - bullets) / 5 + player.lives - lives);
        keyFrames(host, KEYCODE_D, 15); // through the star at (11,2)
        assertEquals(1, game.starsCollected);
        assertFalse(tile(game, 11, 2));

        host.play(1); // the score is the player's purse and carries on
        player.boundingBox.x = 505; // under the destructible block at (7,3): 50
        bump(host);
        assertEquals(1250, game.score);
        assertFalse(tile(game, 7, 3));
        player.boundingBox.x = 300;
        bullets = player.bullets;
        tap(host, game.upCirc);
        host.frames(8);
        tap(host, game.shootCirc); // a shot at head height breaks the rest of the row
        host.frames(30);
        assertEquals(bullets - 1, player.bullets);
        assertEquals(1400, game.score);
        assertFalse(tile(game, 6, 3) || tile(game, 8, 3) || tile(game, 9, 3));
        player.boundingBox.x = 650;
        keyFrames(host, KEYCODE_D, 20); // the treasure at (10,2): 500, once
        assertEquals(1900, game.score);
        player.boundingBox.x = 995; // on the weak block at (14,1), which crumbles after 0.2 s
        host.frames(5);
        assertTrue(tile(game, 14, 1));
        host.frames(3);
        assertFalse(tile(game, 14, 1));
        assertTrue(player.velocityY < 0);

        host.play(2);
        player.boundingBox.setPosition(1400, 140);
        keyFrames(host, KEYCODE_D, 10); // the chest at (21,2) stops a player without its key
        assertEquals(1430, player.boundingBox.x, 0);
        player.boundingBox.setPosition(640, 420);
        keyFrames(host, KEYCODE_D, 6); // the key at (10,6)
        assertTrue(player.keyObtained[0]);
        assertFalse(tile(game, 10, 6));
        player.boundingBox.setPosition(1400, 140);
        keyFrames(host, KEYCODE_D, 10); // opens the chest with it
        assertFalse(tile(game, 21, 2) || player.keyObtained[0]);
        assertEquals(1490, player.boundingBox.x, 0);
    }
}
