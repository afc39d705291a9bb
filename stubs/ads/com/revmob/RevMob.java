/* Stand-in for the ad network SDK: there is no network here, so requests answer on the main thread as loaded. */
package com.revmob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.revmob.ads.interstitial.RevMobFullscreen;
import com.revmob.ads.link.RevMobLink;

public class RevMob {
    public static RevMob startWithListener(Activity activity, final RevMobAdsListener listener, String appId) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onRevMobSessionStarted();
            }
        });
        return new RevMob();
    }

    public RevMobLink createLink(Activity activity, RevMobAdsListener listener) {
        received(listener);
        return new RevMobLink(listener);
    }

    public RevMobFullscreen createFullscreen(Activity activity, RevMobAdsListener listener) {
        received(listener);
        return new RevMobFullscreen(listener);
    }

    private static void received(final RevMobAdsListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onRevMobAdReceived();
            }
        });
    }

    /**
     * Answers come on the main thread after the call has returned.
     */
    private static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
