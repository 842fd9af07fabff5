// Stand-in for an ad SDK (not served by any registry here).
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH, RENDER, CLICK
}
