/*
 * Thin static wrappers over android.util.Log for the warn, error and info levels; debug messages
 * are dropped.
 */
package app.core;

import android.util.Log;

public class HapticLog {

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void debug(String tag, String message) {

    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
