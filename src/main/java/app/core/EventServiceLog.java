package app.core;

import android.util.Log;

/**
 * Log of the video ad event service, under tags prefixed like the SDK's other logs.
 */
public final class EventServiceLog {

    private EventServiceLog() {
    }

    private static String prefixTag(String tag) {
        return tag != null ? "melsadex#" + tag : "melsadex#";
    }

    public static void debug(String tag, String message) {
        Log.d(prefixTag(tag), message);
    }

    public static void warning(String tag, String message) {
        Log.w(prefixTag(tag), message);
    }

    public static void error(String tag, String message) {
        Log.e(prefixTag(tag), message);
    }
}
