package app.core;

/**
 * Debug checks: a false condition fails with an AssertionFailure in debug builds (BuildFlags.DEBUG); release
 * builds skip them.
 */
public final class ConditionChecks {

    public static void checkCondition(boolean condition, String message) {
        if (BuildFlags.DEBUG && !condition) {
            throw new AssertionFailure(message);
        }
    }

    private ConditionChecks() {
    }
}
