/*
 * Drives the menu the way a player would, through GameHost: each test builds the program, taps
 * fixed screen points, pans or flings the world and shop carousels, and presses keys. Checks read
 * Menu's private fields by reflection, and also the dialogs, started intents and alarms that
 * Robolectric's shadows recorded. Where a test needs earlier progress, saved writes the
 * preferences before GameHost.started, so the launched game finds them already in place.
 */
package landero.nightmare.boyadventure;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.IntArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import landero.nightmare.boyadventure.screens.Menu;

import static landero.nightmare.boyadventure.GameHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-6 and 19 on the menu (worlds, levels, settings, rate, shop, dialogs), played by touch and keys. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    /**
     * Values of Menu's private screen field, as screenBecomes and the assertions compare them.
     */
    static final int WORLD = 0, LEVEL = 1, SHOP = 2;
    /**
     * Points in the game's 800x480 coordinates with y counted from the bottom, handed to
     * GameHost.tap as they stand.
     */
    static final float[] CENTRE = {400, 240}, EXIT = {60, 420}, BUY = {400, 91}, SHOP_BTN = {90, 45},
            RATE = {577, 437}, SOUND = {697, 437}, MUSIC = {757, 437}, NOTIF = {637, 437};

    /** Saved progress as a former run left it: settings on, level 1 open, plus the given keys. */
    static void saved(Object... pairs) {
        // Mode 0 is MODE_PRIVATE. The defaults are put first, so a pair that repeats one of their
        // keys overrides it before the commit.
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("jakesuperplatformer", 0)
                .edit().putBoolean("soundOn", true).putBoolean("musicOn", true).putBoolean("notifOn", true)
                .putBoolean("levelUnlocked0", true);
        // Pairs are key then value, so the array length must be even. A Boolean value goes in with
        // putBoolean, and any other value is cast to Integer, which throws for other types.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Boolean) e.putBoolean((String) pairs[i], (Boolean) pairs[i + 1]);
            else e.putInt((String) pairs[i], (Integer) pairs[i + 1]);
        }
        // commit writes synchronously, so the values are stored before the activity is built.
        e.commit();
    }

    /**
     * Returns the boxed field value, and callers cast it to its type.
     */
    static Object menu(GameHost host, String name) {
        return field(host.main().menu, name);
    }

    static void tap(GameHost host, float[] at) {
        host.tap(at[0], at[1]);
    }

    /** A slow drag by dx that ends still, so the finger lifts without a fling; then the carousel settles. */
    static void pan(GameHost host, float dx) {
        // Twenty-one presses spread dx evenly around the centre. For dx = -400 the finger goes
        // from 600 to 200 in steps of 20.
        for (int i = 0; i <= 20; i++) {
            host.press(9, 400 + dx * (i / 20f - 0.5f), 240);
            host.frame();
        }
        // Holding at the end point, 400 + dx/2, for twelve frames lets the drag's speed die down,
        // so the lift is not a fling.
        for (int i = 0; i < 12; i++) {
            host.press(9, 400 + dx / 2, 240);
            host.frame();
        }
        host.release(9);
        // The finger is lifted, then sixty frames let the carousel come to rest.
        host.frames(60);
    }

    /** A quick flick by dx: the finger lifts while moving. */
    static void fling(GameHost host, float dx) {
        // Two steps only, so the finger moves fast and lifts right after the last move. For dx =
        // 200 it goes 300, 400, 500.
        host.drag(400 - dx / 2, 240, 400 + dx / 2, 240, 2);
        host.frames(90);
    }

    static void screenBecomes(GameHost host, int screen) {
        // Also waits for loadingWorld to clear, failing after 120 frames. The twenty extra frames
        // give the change time to finish before the next input.
        host.frameUntil(() -> (int) menu(host, "screen") == screen && !host.main().menu.loadingWorld, 120);
        host.frames(20);
    }

    static AlertDialog dialog(String title, String message) {
        // The latest dialog must still be showing, with exactly this title and message.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(title, shadowOf(d).getTitle().toString());
        assertEquals(message, shadowOf(d).getMessage().toString());
        return d;
    }

    static void ok(GameHost host, AlertDialog d) {
        // The frame after the click lets the game handle the dismissal.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.frame();
    }

    static int plays(Sound sound) {
        // Each play adds a stream id to the sound's private list, so the list's size counts plays.
        return ((IntArray) field(sound, "streamIds")).size;
    }

    @Test
    public void worldCarouselPansFlingsAndOpensTheCentredWorld() {
        GameHost host = GameHost.started();
        // One world's width is 400, so this pan lands on the second world, which needs 18 stars.
        pan(host, -400);
        assertEquals(-400f, (float) menu(host, "menuPos"), 0.01f);
        tap(host, CENTRE);
        ok(host, dialog("Ooops!", "Required 18 Stars"));
        assertEquals(WORLD, menu(host, "screen"));
        fling(host, 200);
        assertEquals(0f, (float) menu(host, "menuPos"), 0.01f);
        tap(host, CENTRE);
        screenBecomes(host, LEVEL);
    }

    @Test
    public void levelSelectLoadsUnlockedLevelsAndReturnsToTheWorlds() {
        GameHost host = GameHost.started();
        tap(host, CENTRE);
        screenBecomes(host, LEVEL);
        // A locked level starts no fade, so transitionTarAlpha stays at 0.
        host.tap(306, 300); // level 2, locked
        host.frames(30);
        assertEquals(LEVEL, menu(host, "screen"));
        assertEquals(0f, host.main().transitionTarAlpha, 0);
        tap(host, EXIT);
        screenBecomes(host, WORLD);
        tap(host, CENTRE);
        screenBecomes(host, LEVEL);
        host.key(KeyEvent.KEYCODE_BACK);
        screenBecomes(host, WORLD);
        tap(host, CENTRE);
        screenBecomes(host, LEVEL);
        host.tap(136, 300); // level 1
        host.frameUntil(() -> host.main().screen == Main.GAME, 60);
        assertEquals(0, host.main().game.level);
        assertFalse(host.main().menu.active);
    }

    @Test
    public void settingsToggleSoundMusicAndNotification() {
        // The seeded score of 10000 is later spent by one purchase made with sound off.
        saved("score", 10000);
        GameHost host = GameHost.started();
        Menu menu = host.main().menu;
        tap(host, MUSIC);
        host.frame();
        assertFalse(menu.musicOn);
        assertFalse(host.main().a.activeMusic.isPlaying());
        tap(host, MUSIC);
        host.frame();
        assertTrue(host.main().a.activeMusic.isPlaying());
        tap(host, SOUND);
        assertFalse(menu.soundOn);
        tap(host, SHOP_BTN);
        screenBecomes(host, SHOP);
        int before = plays(host.main().a.purchaseS);
        tap(host, BUY);
        // The purchase spends the whole score, yet with sound off the purchase sound gains no
        // play.
        assertEquals(0, host.main().game.score);
        assertEquals(before, plays(host.main().a.purchaseS));
        host.key(KeyEvent.KEYCODE_BACK);
        screenBecomes(host, WORLD);
        tap(host, NOTIF);
        assertFalse(menu.notifOn);
        // Leaving with notifications off leaves no alarm scheduled.
        AndroidJobsTest.exitYes(host);
        assertTrue(host.activity.isFinishing());
        assertNull(AndroidJobsTest.alarms(host).peekNextScheduledAlarm());
    }

    @Test
    public void rateIconOpensTheStorePage() {
        GameHost host = GameHost.started();
        tap(host, RATE);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=landero.nightmare.boyadventure", intent.getDataString());
    }

    @Test
    public void shopSellsTheNextUpgradeOrSaysWhoops() {
        // Item 0 is already at level 4, and the score covers one purchase of item 1.
        saved("score", 20000, "itemUnlock0", 4);
        GameHost host = GameHost.started();
        Main main = host.main();
        tap(host, SHOP_BTN);
        screenBecomes(host, SHOP);
        // Panning by -300 centres the second shop item.
        pan(host, -300);
        assertEquals(-300f, (float) menu(host, "shopPos"), 0.01f);
        int before = plays(main.a.purchaseS);
        tap(host, BUY);
        // 20000 - 15000 = 5000. The next level's cost of 35000 is more than 5000, so the second
        // tap only shows the dialog.
        assertEquals(5000, main.game.score);
        assertEquals("5000", main.game.scoreString);
        assertEquals(1, main.menu.itemUnlock[1]);
        assertEquals(before + 1, plays(main.a.purchaseS));
        tap(host, BUY);
        ok(host, dialog("Whoops", "Not enough coin - Cost 35000"));
        assertEquals(1, main.menu.itemUnlock[1]);
        pan(host, 300);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        tap(host, BUY); // Flash is maxed: bought, nothing to sell
        // No newer dialog appears, and the score stays the same.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(4, main.menu.itemUnlock[0]);
        assertEquals(5000, main.game.score);
        tap(host, EXIT);
        screenBecomes(host, WORLD);
    }

    @Test
    public void dialogPausesTheGameUntilDismissed() {
        GameHost host = GameHost.started();
        Main main = host.main();
        pan(host, -400);
        // The dialog is closed with OK on the first pass and by cancel on the second. While it
        // shows, skipUpdate is set and a music tap is ignored; after one frame the flag is clear
        // and the tap toggles music again.
        for (int i = 0; i < 2; i++) {
            tap(host, CENTRE);
            AlertDialog d = dialog("Ooops!", "Required 18 Stars");
            assertTrue(main.skipUpdate);
            boolean music = main.menu.musicOn;
            tap(host, MUSIC);
            assertEquals(music, main.menu.musicOn);
            if (i == 0) ok(host, d);
            else d.cancel();
            host.frame();
            assertFalse(main.skipUpdate);
            tap(host, MUSIC);
            assertEquals(!music, main.menu.musicOn);
        }
    }

    @Test
    public void carouselSnapsToTheNearestWorldWithinTheEnds() {
        GameHost host = GameHost.started();
        // -150 is under half of the 400 spacing, so the carousel snaps back to 0. -250 is over
        // half, so it moves on one world.
        pan(host, -150);
        assertEquals(0f, (float) menu(host, "menuPos"), 0.01f);
        pan(host, -250);
        assertEquals(-400f, (float) menu(host, "menuPos"), 0.01f);
        fling(host, -600);
        assertEquals(-1200f, (float) menu(host, "menuPos"), 0.01f);
        fling(host, 600);
        assertEquals(0f, (float) menu(host, "menuPos"), 0.01f);
    }

    @Test
    public void starsOpenEachWorldAtItsThresholdAndItsLevelsFollowOn() {
        // Levels 0 to 12 give 3 stars each and level 13 gives 1, making 13*3 + 1 = 40. The
        // fifteenth pair opens level 17.
        Object[] stars = new Object[30];
        for (int i = 0; i < 14; i++) {
            stars[2 * i] = "starsCollected" + i;
            stars[2 * i + 1] = i < 13 ? 3 : 1;
        }
        stars[28] = "levelUnlocked17";
        stars[29] = true;
        saved(stars); // 40 stars
        GameHost host = GameHost.started();
        pan(host, -400);
        // Three pans reach -1200, the fourth world, which needs 66 stars. The pan back shows the
        // third world, which opens.
        pan(host, -400);
        pan(host, -400);
        tap(host, CENTRE);
        ok(host, dialog("Ooops!", "Required 66 Stars"));
        pan(host, 400);
        tap(host, CENTRE);
        screenBecomes(host, LEVEL);
        host.tap(136, 300); // third world, level 1: locked
        // The third world starts at level 16, so its second button is level 17.
        host.tap(306, 300); // third world, level 2
        host.frameUntil(() -> host.main().screen == Main.GAME, 60);
        assertEquals(17, host.main().game.level);
    }

    @Test
    public void shopCostsRiseWithEachLevelUpToTheMaximum() {
        saved("score", 160000);
        GameHost host = GameHost.started();
        Main main = host.main();
        // The examples show the format: 1234 stays as it is, and 1234567 gets dots every three
        // digits.
        assertEquals("1234", main.convertScore(1234));
        assertEquals("1.234.567", main.convertScore(1234567));
        tap(host, SHOP_BTN);
        screenBecomes(host, SHOP);
        // The score left after each purchase of item 0: the levels cost 10000, 30000, 50000 and
        // 70000. The fifth tap, at the maximum, spends nothing and shows no dialog, so the index
        // is capped at 3.
        String[] left = {"150.000", "120.000", "70.000", "0"};
        for (int i = 0; i < 5; i++) {
            tap(host, BUY);
            assertEquals(left[Math.min(i, 3)], main.game.scoreString);
        }
        assertEquals(4, main.menu.itemUnlock[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        fling(host, -600);
        // The fling carries the shop to -1500, whose item costs 100000, more than the score of 0
        // left.
        assertEquals(-1500f, (float) menu(host, "shopPos"), 0.01f);
        tap(host, BUY);
        ok(host, dialog("Whoops", "Not enough coin - Cost 100000"));
    }
}
