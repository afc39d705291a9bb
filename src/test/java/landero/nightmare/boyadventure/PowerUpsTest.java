package landero.nightmare.boyadventure;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import landero.nightmare.boyadventure.entities.Evil;
import landero.nightmare.boyadventure.entities.Player;
import landero.nightmare.boyadventure.entities.Trap;
import landero.nightmare.boyadventure.entities.Turtle;
import landero.nightmare.boyadventure.screens.Game;

import static android.view.KeyEvent.KEYCODE_D;
import static android.view.KeyEvent.KEYCODE_F;
import static landero.nightmare.boyadventure.EnemiesTest.first;
import static landero.nightmare.boyadventure.GameHost.field;
import static landero.nightmare.boyadventure.PickupsTest.bump;
import static landero.nightmare.boyadventure.PlayTest.keyFrames;
import static landero.nightmare.boyadventure.PlayTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 13: the power-up buttons and their counts, speed, magnet, sword, shield, their timers and music; bullets. */
@RunWith(RobolectricTestRunner.class)
public class PowerUpsTest {
    /** Taps a power-up button (it acts when the finger lifts inside it) and returns the text that rises. */
    static String use(GameHost host, int slot) {
        Rectangle r = host.main().game.powerUpBtnRect[slot];
        host.tap(r.x + 25, r.y + 25);
        Array<?> texts = (Array<?>) field(host.main().game, "texts");
        return (String) field(texts.peek(), "text");
    }

    static int music(GameHost host) {
        return (int) field(host.main().a, "currentTrack");
    }

    /** The button's corner, (100, y) when the slot is empty and hidden. */
    static float[] at(Game game, int slot) {
        return new float[] {game.powerUpBtnRect[slot].x, game.powerUpBtnRect[slot].y};
    }

    @Test
    public void powerUpButtonsWeaponsTimersAndMusic() {
        MenuJobsTest.saved("powerUp0", 1, "powerUp1", 1, "powerUp2", 2, "powerUp3", 1, "bullets", 3);
        GameHost host = GameHost.inLevel(4);
        Game game = host.main().game;
        Player player = host.main().player;
        assertEquals(1, music(host));
        for (int i = 0; i < 4; i++) assertArrayEquals(new float[] {20, 350 - 70 * i}, at(game, i), 0);

        assertEquals("Flash Activated", use(host, 0));
        assertEquals(7, music(host));
        assertArrayEquals(new float[] {100, 350}, at(game, 0), 0); // used up; the others move up
        assertArrayEquals(new float[] {20, 350}, at(game, 1), 0);
        keyFrames(host, KEYCODE_D, 10);
        assertEquals(77.5f + 10 * 13.5f, player.boundingBox.x, 0); // 1.5 times as fast

        assertEquals("Magnet Activated", use(host, 1));
        float left = player.powerUpMagnetT;
        host.frames(75); // the coin box pays out by itself and its coins fly to the player
        assertEquals(left - 2.5f, player.powerUpMagnetT, 0.01f); // the time the HUD bar shows
        assertTrue(game.score >= 200);

        assertEquals("Sword Activated", use(host, 3));
        assertEquals(0.8f, game.buttonTarAlpha[4], 0);
        int score = game.score;
        player.boundingBox.x = 820; // facing the worm
        host.frame();
        tap(host, game.shootCirc);
        host.frames(10);
        assertTrue(first(game, Trap.class).flying); // sliced away
        assertEquals(score + 50, game.score);
        assertEquals(3, player.bullets);

        assertEquals("Shield Activated", use(host, 2));
        assertEquals(6, music(host));
        assertEquals(1, game.savedPowerUp[2]);
        assertArrayEquals(new float[] {20, 350}, at(game, 2), 0); // one left, still shown
        Evil ghost = first(game, Evil.class);
        player.boundingBox.x = 1700;
        host.frameUntil(() -> (boolean) field(ghost, "flying"), 90); // knocked away by the shielded player
        assertEquals(3, player.lives);

        host.frameUntil(() -> player.powerUpSwordT <= 0 && player.powerUpInvincibleT <= 0, 330);
        assertEquals(1, music(host));
        assertEquals(0, player.powerUpSpeedT + player.powerUpMagnetT, 0.1f);
        keyFrames(host, KEYCODE_D, 10);
        assertEquals(1790, player.boundingBox.x, 0);
        Turtle snail = first(game, Turtle.class);
        player.boundingBox.x = snail.boundingBox.x - 250;
        score = game.score;
        host.frame();
        host.key(KEYCODE_F); // a bullet
        assertEquals(2, player.bullets);
        host.frames(15);
        assertTrue(snail.flying);
        assertEquals(score + 100, game.score);
    }

    @Test
    public void gainedPowerUpsStackOnSavedOnesAndGoFirst() {
        MenuJobsTest.saved("powerUp1", 1, "powerUp3", 1, "itemUnlock4", 2);
        GameHost host = GameHost.inLevel(0);
        Game game = host.main().game;
        Player player = host.main().player;
        assertArrayEquals(new float[] {100, 350}, at(game, 0), 0); // none: hidden
        assertArrayEquals(new float[] {20, 350}, at(game, 1), 0);
        assertArrayEquals(new float[] {20, 280}, at(game, 3), 0);
        Rectangle magnet = game.powerUpBtnRect[1];
        host.press(0, magnet.x + 25, magnet.y + 25);
        host.frame();
        host.press(0, 200, 375); // lifted off the button: nothing happens
        host.release(0);
        host.frame();
        assertEquals(0, player.powerUpMagnetT, 0);
        player.boundingBox.x = 645; // under the random box
        MathUtils.random.setSeed(4); // which gives a magnet
        bump(host);
        assertArrayEquals(new int[] {0, 1, 0, 0}, game.powerUpGained);
        assertEquals("Magnet Activated", use(host, 1));
        assertArrayEquals(new int[] {0, 0, 0, 0}, game.powerUpGained); // the one gained here goes first
        assertEquals(1, game.savedPowerUp[1]);
        assertEquals(30, player.powerUpMagnetT, 0.1f); // 10 s and 10 more a Magnet level
        use(host, 1);
        assertEquals(0, game.savedPowerUp[1]);
        assertArrayEquals(new float[] {100, 350}, at(game, 1), 0);
        assertArrayEquals(new float[] {20, 350}, at(game, 3), 0); // moved up
    }
}
