/* Stand-in for the ad network SDK: there is no network here, so requests answer on the main thread as loaded. */
package com.revmob.ads.link;

import com.revmob.RevMobAdsListener;

public class RevMobLink {
    private final RevMobAdsListener listener;

    public RevMobLink(RevMobAdsListener listener) {
        this.listener = listener;
    }

    public void open() {
        listener.onRevMobAdClicked();
    }
}
