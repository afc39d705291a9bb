/*
 * Drives a level through GameHost frame by frame and checks the save-me offer after the last life,
 * the victory screen with its replay, next-level and menu buttons, and the shared score. The
 * helpers place the player by setting its bounding box directly, then step frames until a game
 * flag turns on, so each test reads the state just after the screen it waited for appears. Saved
 * values such as the score are set before the host is built. The random seed is set just before
 * the box is bumped, so the power-up the box gives is fixed.
 */
package landero.nightmare.boyadventure;

import android.content.Intent;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import landero.nightmare.boyadventure.entities.Player;
import landero.nightmare.boyadventure.entities.Trap;
import landero.nightmare.boyadventure.screens.Game;
import landero.nightmare.boyadventure.screens.Menu;

import static android.view.KeyEvent.KEYCODE_D;
import static android.view.KeyEvent.KEYCODE_SPACE;
import static landero.nightmare.boyadventure.EnemiesTest.first;
import static landero.nightmare.boyadventure.GameHost.field;
import static landero.nightmare.boyadventure.MenuJobsTest.dialog;
import static landero.nightmare.boyadventure.PickupsTest.bump;
import static landero.nightmare.boyadventure.PickupsTest.tile;
import static landero.nightmare.boyadventure.PlayTest.keyFrames;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14, 15 and 16: the save-me screen, the victory screen and its buttons, sharing the score. */
@RunWith(RobolectricTestRunner.class)
public class SaveMeVictoryTest {
    /** Stands in the worm's reach until the last life is lost and the save-me screen shows. */
    static void dieAtTheWorm(GameHost host) {
        Player player = host.main().player;
        // Ten units left of the first trap's box keeps the player in its reach. The wait for the
        // save-me flag is capped at 150 frames.
        player.boundingBox.x = first(host.main().game, Trap.class).boundingBox.x - 10;
        host.frameUntil(() -> player.saveMe, 150);
    }

    /** Walks into the door from just before it; returns once the victory screen has faded in. */
    static void reachTheDoor(GameHost host, float x) {
        Game game = host.main().game;
        // y 140 is also the height used for the star walk in the victory test. The caller's x sets
        // how far from the door the walk starts: 1900 on level 0 and 2300 on level 1.
        game.player.boundingBox.setPosition(x, 140);
        host.keyDown(KEYCODE_D);
        // D stays down until the victory flag turns on, within 20 frames. The 35 frames after the
        // key is released let the screen fade in before its buttons are tapped.
        host.frameUntil(() -> game.victoryScreen, 20);
        host.keyUp(KEYCODE_D);
        host.frames(35);
    }

    static void tap(GameHost host, Circle button) {
        // A libGDX Circle's x and y are its centre, so this taps the middle of the button.
        host.tap(button.x, button.y);
    }

    @Test
    public void saveMeSellsALifeShowsAVideoOrRestarts() {
        // 15000 coins pay for the first save, which costs 10000 + 1000 × 4 = 14000 and leaves
        // 1000. The second save then fails, because 1000 is less than 14000.
        MenuJobsTest.saved("score", 15000);
        GameHost host = GameHost.inLevel(4);
        Game game = host.main().game;
        Player player = host.main().player;
        dieAtTheWorm(host);
        assertFalse(player.alive);
        // The offer opens with its timer at 3 seconds.
        assertEquals(3, player.saveMeT, 0);
        host.tap(293, 175); // the coin button: 10000 + 1000 x level 4
        assertEquals(1000, game.score);
        assertEquals(1, player.lives);
        assertTrue(player.alive && !player.saveMe);

        dieAtTheWorm(host);
        host.tap(293, 175);
        MenuJobsTest.ok(host, dialog("Whoops", "Not enough coin - Cost 14000"));
        assertTrue(player.saveMe);
        // The ad's load answer is posted to the main thread, so a frame is stepped before the
        // video button is tapped.
        host.activity.ads.loadAdmobReward();
        host.frame();
        host.tap(532, 175); // the video button
        // The watched video gives back one life, as the coin button did.
        assertEquals(1, player.lives);
        assertTrue(player.alive && !player.saveMe);

        dieAtTheWorm(host);
        // 89 frames still fall inside the 3-second offer. After 30 more it has lapsed and the
        // level has restarted, with 3 lives and the player back at x 77.5.
        host.frames(89);
        assertTrue(player.saveMe); // 3 s
        host.frames(30);
        assertTrue(player.alive);
        assertEquals(3, player.lives); // the level restarted
        assertEquals(77.5f, player.boundingBox.x, 0);
    }

    @Test
    public void victoryKeepsTheBestStarsUnlocksAndSavesPowerUps() {
        GameHost host = GameHost.inLevel(0);
        Game game = host.main().game;
        Player player = host.main().player;
        Menu menu = host.main().menu;
        player.boundingBox.x = 645; // under the random box
        MathUtils.random.setSeed(2); // it gives a shield
        bump(host);
        assertEquals(1, game.powerUpGained[2]);
        // Walking right collects the first star and stops against the block. Jumping while holding
        // D lands on the block and takes the second star.
        keyFrames(host, KEYCODE_D, 25); // the star at (11,2), against the block at (13,2)
        host.keyDown(KEYCODE_D);
        keyFrames(host, KEYCODE_SPACE, 16); // onto the block: the star at (13,3)
        host.keyUp(KEYCODE_D);
        player.boundingBox.setPosition(1440, 140); // past the snail, to the star at (21,2)
        keyFrames(host, KEYCODE_D, 8);
        // The three stars are at (11,2), (13,3) and (21,2).
        assertEquals(3, game.starsCollected);
        reachTheDoor(host, 1900);
        assertEquals(1700, game.camHandler.getCam().position.x, 0); // kept inside the map's right edge
        assertEquals(3, menu.starsCollected[0]);
        assertTrue(menu.levelUnlocked[1]);
        // The shield gained in this run, powerUpGained[2], is stored at victory, so
        // savedPowerUp[2] becomes 1.
        assertArrayEquals(new int[] {0, 0, 1, 0}, game.savedPowerUp);
        // The button circles are private fields, so they are read by reflection.
        Circle next = (Circle) field(game, "nextCircle"), restart = (Circle) field(game, "restartCircle");
        Circle toMenu = (Circle) field(game, "menuCircle");

        tap(host, restart);
        // Restart closes the victory screen within 30 frames and puts the player back at the start
        // x.
        host.frameUntil(() -> !game.victoryScreen, 30);
        assertEquals(77.5f, player.boundingBox.x, 0);
        assertTrue(tile(game, 11, 2)); // the stars are back
        // The second run takes no stars and bumps no box. starsCollected[0] stays 3 and
        // savedPowerUp is unchanged.
        reachTheDoor(host, 1900); // no stars this time: the best is kept
        assertEquals(3, menu.starsCollected[0]);
        assertArrayEquals(new int[] {0, 0, 1, 0}, game.savedPowerUp);

        tap(host, next);
        // The next button loads level 1, where the door is reached from x 2300. Reaching it
        // unlocks level 2.
        host.frameUntil(() -> game.level == 1 && !game.victoryScreen, 30);
        reachTheDoor(host, 2300);
        assertTrue(menu.levelUnlocked[2]);
        tap(host, toMenu);
        host.frameUntil(() -> host.main().screen == Main.MENU, 30);
    }

    @Test
    public void shareSendsTheScoreThroughTheChooser() {
        // The saved score of 12345 must appear as "12.345" in the shared text, with a dot between
        // the thousands.
        MenuJobsTest.saved("score", 12345);
        GameHost host = GameHost.inLevel(0);
        reachTheDoor(host, 1900);
        Rectangle share = (Rectangle) field(host.main().game, "fbRect");
        host.tap(share.x + share.width / 2, share.y + share.height / 2);
        // Robolectric's shadow records the started activity. The chooser carries the send intent
        // in EXTRA_INTENT.
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Adventure Platformer is an amazing game. My best scores got 12.345, try to beat me! Playstore"
                + " https://play.google.com/store/apps/details?id=landero.nightmare.boyadventure",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
