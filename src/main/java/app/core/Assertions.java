package app.core;

import android.util.Log;

/**
 * Debug checks: a false condition fails with an AssertionFailure in debug builds (BuildFlags.DEBUG); release
 * builds skip them. Callers put the debug flag into the condition.
 */
public final class Assertions extends Preconditions2 {

    public static void assertCondition(boolean condition, String message) {
        if (BuildFlags.DEBUG && !condition) {
            throw new AssertionFailure(message);
        }
    }

    /**
     * Fails with the message when the flag is set.
     */
    public static void fail(boolean flag, String message) {
        if (flag) {
            throw new AssertionFailure(message);
        }
    }

    /**
     * Logs the message as a warning when the flag is set.
     */
    public static void warn(boolean flag, String message) {
        if (flag) {
            Log.w("Assertions", message);
        }
    }

    private Assertions() {
    }
}
