// Stand-in for Flurry's com.flurry.android.ads.FlurryAdErrorType (which step of an ad failed).
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH,
    RENDER
}
