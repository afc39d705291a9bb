/* Stand-in for the ad network SDK: there is no network here, so requests answer on the main thread as loaded. */
package com.revmob.ads.interstitial;

import com.revmob.RevMobAdsListener;

public class RevMobFullscreen {
    private final RevMobAdsListener listener;

    public RevMobFullscreen(RevMobAdsListener listener) {
        this.listener = listener;
    }

    public void show() {
        listener.onRevMobAdDisplayed();
    }
}
