// Stand-in for an ad SDK (not served by any registry here): no network; every fetch answers
// through the listener that no ad is available.
package com.flurry.android.ads;

import android.content.Context;

public class FlurryAdInterstitial {
    /** The error code a fetch reports: no ad available. */
    public static final int NO_AD_AVAILABLE = 1;

    private final String adSpace;
    private FlurryAdTargeting targeting;
    private FlurryAdInterstitialListener listener;
    private boolean destroyed;

    public FlurryAdInterstitial(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
        this.targeting = targeting;
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        if (listener != null && !destroyed) {
            listener.onError(this, FlurryAdErrorType.FETCH, NO_AD_AVAILABLE);
        }
    }

    /** Nothing is ever fetched, so there is nothing to show. */
    public void displayAd() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
