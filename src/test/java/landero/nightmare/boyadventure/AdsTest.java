/*
 * Drives a started game host through the ad cycle. Each of the four ad kinds must report loaded in
 * a fixed order, each 9 to 16 s after the one before. After that, the "more" button uses up the
 * link, and opening a level uses up the interstitial and leaves the ad timer between 19 and 40.
 * Finally, pausing, resuming and destroying the host must reach the rewarded video in order.
 */
package landero.nightmare.boyadventure;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static landero.nightmare.boyadventure.GameHost.field;
import static landero.nightmare.boyadventure.MenuJobsTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 18 and 7: the ad cycle through the stand-ins, the interstitial, the video, the "more" link. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /** Records what the activity's lifecycle tells the video. */
    static class Lifecycle extends RewardedVideoAd {
        /**
         * Holds each lifecycle call in the order it arrives.
         */
        final List<String> calls = new ArrayList<>();
        @Override public void resume() { calls.add("resume"); }
        @Override public void pause() { calls.add("pause"); }
        @Override public void destroy() { calls.add("destroy"); }
    }

    @Test
    public void adCycleLoadsEveryTenSecondsInOrderAndServesTheGame() throws Exception {
        GameHost host = GameHost.started();
        Main main = host.main();
        Ads ads = host.activity.ads;
        InterstitialAd interstitial = (InterstitialAd) field(ads, "interstitial");
        RewardedVideoAd reward = (RewardedVideoAd) field(ads, "reward");

        // Asking for a video before any has loaded shows the no-content dialog, which is confirmed
        // to close it.
        host.activity.showRewardVideo();
        MenuJobsTest.ok(host, dialog("No content yet", "Check your connection"));

        String[] names = {"admob interstitial", "admob video", "revmob link", "revmob fullscreen"};
        BooleanSupplier[] loaded = {interstitial::isLoaded, reward::isLoaded, ads::hasLink,
                () -> (boolean) field(ads, "revmobAdLoad")};
        List<String> order = new ArrayList<>();
        long[] last = {0};
        // Every frame checks all four kinds. A kind is recorded on the first frame it reports
        // loaded, and the gap since the previous record must lie between 9 and 16 s; the first
        // record is exempt. Up to 3000 frames are allowed.
        host.frameUntil(() -> {
            for (int i = 0; i < 4; i++) {
                if (!order.contains(names[i]) && loaded[i].getAsBoolean()) {
                    order.add(names[i]);
                    long now = System.currentTimeMillis(), gap = now - last[0];
                    assertTrue(names[i] + " after " + gap + " ms", last[0] == 0 || gap > 9_000 && gap < 16_000);
                    last[0] = now;
                }
            }
            return order.size() == 4;
        }, 3000);
        // The order must match names exactly: the admob interstitial first and the revmob
        // fullscreen last.
        assertEquals(Arrays.asList(names), order);
        assertTrue(main.communicator.hasAd());

        MenuJobsTest.tap(host, new float[] {700, 45}); // "more", shown while the link is loaded
        assertFalse(ads.hasLink());

        // Zeroing the timer makes an ad due, so opening the level shows the interstitial and it is
        // no longer loaded.
        main.adTimer = 0;
        MenuJobsTest.tap(host, MenuJobsTest.CENTRE);
        MenuJobsTest.screenBecomes(host, MenuJobsTest.LEVEL);
        host.tap(136, 300);
        host.frameUntil(() -> main.screen == Main.GAME, 60);
        assertFalse(interstitial.isLoaded());
        assertTrue(main.adTimer >= 19 && main.adTimer <= 40);

        Lifecycle lifecycle = new Lifecycle(); // stands in for the video the cycle keeps loading
        lifecycle.setRewardedVideoAdListener(ads.rewardListener);
        // The reward field is replaced by the recorder, which is given the same listener, so the
        // host's later lifecycle calls reach it.
        Field field = Ads.class.getDeclaredField("reward");
        field.setAccessible(true);
        field.set(ads, lifecycle);
        host.pause();
        host.resume();
        host.destroy();
        // host.destroy yields a pause before the destroy, so three host steps give four calls.
        assertEquals(Arrays.asList("pause", "resume", "pause", "destroy"), lifecycle.calls);
    }
}
