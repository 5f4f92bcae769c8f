package app.core;

/**
 * Debug checks: a false condition fails with an AssertionFailure in debug builds (BuildFlags.DEBUG); release
 * builds skip them. Callers put the debug flag into the condition.
 */
public class DebugChecksBase {

    public static void check(boolean condition, String message) {
        if (BuildFlags.DEBUG && !condition) {
            throw new AssertionFailure(message);
        }
    }

    public static void checkArgument(boolean condition, String message) {
        if (BuildFlags.DEBUG && !condition) {
            throw new AssertionFailure(message);
        }
    }

    public static void checkState(boolean condition, String message) {
        if (BuildFlags.DEBUG && !condition) {
            throw new AssertionFailure(message);
        }
    }

    public static void checkCondition(boolean condition, String message) {
        if (BuildFlags.DEBUG && !condition) {
            throw new AssertionFailure(message);
        }
    }

    public static void require(boolean condition, String message) {
        if (BuildFlags.DEBUG && !condition) {
            throw new AssertionFailure(message);
        }
    }

    protected DebugChecksBase() {
    }
}
