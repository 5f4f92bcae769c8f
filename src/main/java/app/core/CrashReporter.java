/*
 * Keeps the first crash-reporting kit handed to install, which isInstalled then reports; both
 * methods lock the class.
 */
package app.core;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Installs the crash-reporting kit for the application.
 */
public class CrashReporter {

    private static Crashlytics kit;

    public static synchronized void install(Context context, Crashlytics crashlytics) {
        // Later calls leave the first kit and log nothing.
        if (kit == null) {
            kit = crashlytics;
            AppLogger.getInstance().info("CrashReporter installed for " + context.getPackageName());
        }
    }

    static synchronized boolean isInstalled() {
        return kit != null;
    }
}
