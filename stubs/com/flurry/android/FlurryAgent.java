// Stand-in for Flurry's analytics agent com.flurry.android.FlurryAgent: accepts the calls, sends nothing.
package com.flurry.android;

import android.app.Activity;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void setUserId(String userId) {
    }

    public static void setLocation(float latitude, float longitude) {
    }

    public static void setPulseEnabled(boolean enabled) {
    }

    public static void initializeAds(Activity activity) {
    }
}
