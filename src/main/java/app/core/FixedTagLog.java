package app.core;

import android.util.Log;

/**
 * Short log calls of the cache and ad bridge code, under one tag; v/d/w take a format and its
 * arguments.
 */
public final class FixedTagLog {

    private static final String TAG = "Log2";

    private FixedTagLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void v(String format, Object... args) {
        Log.v(TAG, String.format(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    /** A key for a log line, "null" for none. */
    public static String toSafeString(Object value) {
        return String.valueOf(value);
    }
}
