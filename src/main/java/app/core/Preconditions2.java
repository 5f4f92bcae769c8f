package app.core;

import android.util.Log;

/**
 * Debug checks: a false condition fails with an AssertionFailure in debug builds (BuildFlags.DEBUG); release
 * builds skip them. Callers put the debug flag into the condition.
 */
public class Preconditions2 extends DebugChecksBase {

    public static void verify(boolean condition, String message) {
        if (BuildFlags.DEBUG && !condition) {
            throw new AssertionFailure(message);
        }
    }

    public static void assertTrue(boolean condition, String message) {
        if (BuildFlags.DEBUG && !condition) {
            throw new AssertionFailure(message);
        }
    }

    /**
     * Logs the message when the flag is set.
     */
    public static void logIfDebug(boolean flag, String message) {
        if (flag) {
            Log.w("Preconditions2", message);
        }
    }

    protected Preconditions2() {
    }
}
