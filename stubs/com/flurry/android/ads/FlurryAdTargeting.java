// Stand-in for Flurry's com.flurry.android.ads.FlurryAdTargeting (the targeting sent with an ad request).
package com.flurry.android.ads;

public class FlurryAdTargeting {
    private int age;
    private FlurryGender gender;
    private boolean enableTestAds;

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(FlurryGender gender) {
        this.gender = gender;
    }

    public void setEnableTestAds(boolean enableTestAds) {
        this.enableTestAds = enableTestAds;
    }
}
