package app.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Crash-report breadcrumbs: keys describing the user and environment, log lines and caught
 * exceptions, written to the app log once the crash reporter is installed.
 */
public class CrashlyticsLogger {

    private static final Map<String, String> keys = new LinkedHashMap<>();

    public static void setKey(String key, String value) {
        synchronized (keys) {
            if (value == null) {
                keys.remove(key);
            } else {
                keys.put(key, value);
            }
        }
    }

    public static void log(String message) {
        if (CrashReporter.isInstalled()) {
            AppLogger.getInstance().info("Crashlytics: " + message);
        }
    }

    public static void logException(Throwable throwable) {
        if (CrashReporter.isInstalled()) {
            String context;
            synchronized (keys) {
                context = keys.toString();
            }
            AppLogger.getInstance().info("Crashlytics: exception with keys " + context);
            AppLogger.getInstance().logStackTrace(Level.SEVERE, throwable);
        }
    }
}
