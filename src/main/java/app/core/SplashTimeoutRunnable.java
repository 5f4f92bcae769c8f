package app.core;

import com.galvidex.textfree.call.activities.TFSplash;

/**
 * Posted when the splash starts its requests: when it runs, the splash stops waiting for the
 * answers still missing and moves on.
 */
public class SplashTimeoutRunnable implements Runnable {
    private final TFSplash splash;

    public SplashTimeoutRunnable(TFSplash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        AppLogger.getInstance().info("TFSplash timed out waiting for startup requests. Moving on.");
        TFSplash.markReady(splash, true);
        splash.proceedToNext();
    }
}
