/* Stand-in for the ad network SDK: there is no network here, so requests answer on the main thread as loaded. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
