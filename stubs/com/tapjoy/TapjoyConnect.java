// Stand-in for Tapjoy's legacy com.tapjoy.TapjoyConnect: a network with no featured app to give (every request fails).
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TapjoyConnect {
    private static final TapjoyConnect INSTANCE = new TapjoyConnect();

    public static TapjoyConnect getTapjoyConnectInstance() {
        return INSTANCE;
    }

    public void getFeaturedApp(final TapjoyFeaturedAppNotifier notifier) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifier.getFeaturedAppResponseFailed("No featured app available");
            }
        });
    }
}
