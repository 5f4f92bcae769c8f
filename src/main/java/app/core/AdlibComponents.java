package app.core;

import android.app.Application;

/**
 * Starts the ad library for the app: the ad manager is set up for the app's platform (TFA) with
 * the app's answers, and marked ready once the application has been created.
 */
public class AdlibComponents {

    private static final AdlibPlatform PLATFORM = AdlibPlatform.TFA;

    public static void setup(Application application) {
        AdlibManager.initInstance(PLATFORM, new AdlibPlatformConfig(PLATFORM));
    }

    public static void onApplicationCreate(Application application) {
        AdlibManager.getInstance().setReady(true);
    }
}
