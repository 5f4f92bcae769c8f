// Stand-in for Flurry's com.flurry.android.ads.FlurryGender (targeting gender).
package com.flurry.android.ads;

public enum FlurryGender {
    MALE,
    FEMALE
}
