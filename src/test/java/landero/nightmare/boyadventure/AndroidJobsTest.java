/*
 * Checks the Android side of a started game. The back key opens an exit dialog, and only Yes
 * finishes the activity and sets a wake-up alarm 17 hours ahead. Firing that alarm posts a
 * notification that reopens the launcher. Pausing writes progress and settings to shared
 * preferences, and a fresh host restores them. The helpers read Robolectric's shadow of the alarm
 * manager and confirm the exit dialog.
 */
package landero.nightmare.boyadventure;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static landero.nightmare.boyadventure.MenuJobsTest.dialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 9 and 17: the exit dialog, the come-back notification, saving on pause. */
@RunWith(RobolectricTestRunner.class)
public class AndroidJobsTest {
    /**
     * Robolectric's shadow lists the alarms that have been scheduled and not yet fired.
     */
    static ShadowAlarmManager alarms(GameHost host) {
        return shadowOf(host.activity.getSystemService(AlarmManager.class));
    }

    /**
     * The frame after Yes lets the game act on the answer.
     */
    static void exitYes(GameHost host) {
        host.key(KeyEvent.KEYCODE_BACK);
        dialog("Exit", "Are you sure?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.frame();
    }

    @Test
    public void backAsksToExitAndYesSetsTheComeBackAlarm() {
        GameHost host = GameHost.started();
        Main main = host.main();
        host.key(KeyEvent.KEYCODE_BACK);
        AlertDialog d = dialog("Exit", "Are you sure?");
        // While the dialog is open the game skips its updates; No and cancel both let it run
        // again.
        assertTrue(main.skipUpdate);
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.frame();
        assertFalse(main.skipUpdate);
        host.seconds(0.6f);
        host.key(KeyEvent.KEYCODE_BACK);
        dialog("Exit", "Are you sure?").cancel();
        host.frame();
        assertFalse(main.skipUpdate);
        assertFalse(host.activity.isFinishing());
        // Neither No nor cancel finishes the activity or schedules an alarm.
        assertNull(alarms(host).peekNextScheduledAlarm());
        host.seconds(0.6f);
        // now is read before confirming, and the trigger must fall 17 hours after it, within one
        // minute either way.
        long now = System.currentTimeMillis();
        exitYes(host);
        assertTrue(host.activity.isFinishing());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(host).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(now + 17 * 60 * 60_000L, alarm.triggerAtTime, 60_000);
    }

    @Test
    public void comeBackAlarmPostsTheNotificationThatOpensTheGame() {
        GameHost host = GameHost.started();
        exitYes(host);
        // Firing the alarm by hand runs its pending intent at once rather than 17 hours later.
        alarms(host).fireAlarm(alarms(host).peekNextScheduledAlarm());
        host.frame();
        ShadowNotificationManager notes = shadowOf(host.activity.getSystemService(NotificationManager.class));
        assertEquals(1, notes.size());
        Notification n = notes.getAllNotifications().get(0);
        assertEquals("Adventure Platformer", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hey, come back for the adventure!", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AndroidLauncher.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void pauseSavesProgressAndTheNextStartRestoresIt() {
        GameHost host = GameHost.started();
        Main main = host.main();
        // Sound and notifications are switched off through the menu; music is left on.
        MenuJobsTest.tap(host, MenuJobsTest.SOUND);
        MenuJobsTest.tap(host, MenuJobsTest.NOTIF);
        // The state to save is written straight into the fields of the game, player and menu.
        main.game.score = 123456;
        main.game.savedPowerUp[2] = 3;
        main.player.bullets = 25;
        main.menu.starsCollected[9] = 2;
        main.menu.levelUnlocked[10] = true;
        main.menu.itemUnlock[3] = 2;
        host.pause();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jakesuperplatformer", 0);
        assertEquals(123456, prefs.getInt("score", 0));
        assertFalse(prefs.getBoolean("soundOn", true));
        host.destroy();

        // The new host reads the same preferences.
        host = GameHost.started();
        main = host.main();
        assertEquals(123456, main.game.score);
        // The score text groups thousands with a dot, so 123456 becomes 123.456.
        assertEquals("123.456", main.game.scoreString);
        assertArrayEquals(new int[] {0, 0, 3, 0}, main.game.savedPowerUp);
        assertEquals(25, main.player.bullets);
        assertFalse(main.menu.soundOn);
        assertTrue(main.menu.musicOn);
        assertFalse(main.menu.notifOn);
        assertEquals(2, main.menu.starsCollected[9]);
        // The star total is rebuilt from the stars of each level: only level 9 has any, so it is
        // 2.
        assertEquals(2, (int) GameHost.field(main.menu, "totalStarsCollected"));
        // Level 0 is open from the start and level 10 was saved, while level 1 stays locked, so
        // each level's flag is restored on its own.
        assertTrue(main.menu.levelUnlocked[0] && main.menu.levelUnlocked[10] && !main.menu.levelUnlocked[1]);
        assertArrayEquals(new int[] {0, 0, 0, 2, 0, 0}, main.menu.itemUnlock);
    }
}
