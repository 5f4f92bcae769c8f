package app.core;

import android.util.Log;

/**
 * Static log helpers of the ad web layer, written under the "Ads" tag; each line is written only when Android's
 * log level for the tag allows it.
 */
public class LogBase {

    static final String TAG = "Ads";

    public static boolean isLevelEnabled(int level) {
        return Log.isLoggable(TAG, level);
    }

    public static void log(String message, Throwable throwable) {
        if (isLevelEnabled(Log.VERBOSE)) {
            Log.v(TAG, message, throwable);
        }
    }

    public static void logInfo(String message) {
        if (isLevelEnabled(Log.INFO)) {
            Log.i(TAG, message);
        }
    }

    public static void logError(String message, Throwable throwable) {
        if (isLevelEnabled(Log.ERROR)) {
            Log.e(TAG, message, throwable);
        }
    }
}
