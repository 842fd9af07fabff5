// Stand-in for an ad SDK (not served by any registry here).
package com.flurry.android.ads;

public class FlurryAdTargeting {
    private boolean testAds;

    public void setEnableTestAds(boolean enable) {
        testAds = enable;
    }
}
