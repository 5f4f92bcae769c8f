package app.core;

/**
 * The Class StateChecks
 * class to check states quickly.
 */
public class StateChecks {


    /**
     * States are ordered ints, so any state at or above the desired one passes.
     */
    public static void requireMinimumState(final int currentState, final int stateDesired) {
        requireMinimumStateOrThrow(currentState, stateDesired, new IllegalStateException("Minimum Required State: " + stateDesired));
    }

    /**
     * The exception is built by the caller before the check, even when it is not thrown.
     */
    public static void requireMinimumStateOrThrow(final int currentState, final int stateDesired, final RuntimeException exception) {
        if (!isMinimumState(currentState, stateDesired)) {
            throw exception;
        }
    }


    public static void requireExactState(final int currentState, final int stateDesired) {
        requireExactStateOrThrow(currentState, stateDesired, new IllegalStateException("Required State: " + stateDesired));
    }

    public static void requireExactStateOrThrow(final int currentState, final int stateDesired, final RuntimeException exception) {
        if (currentState != stateDesired) {
            throw exception;
        }
    }

    /**
     * Throws IllegalStateException when the state check fails.
     */
    public static void checkState(final boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * Debug check: a false condition fails in debug builds only (callers put the debug flag in the condition).
     */
    public static void checkState(final boolean condition, final String message) {
        if (BuildFlags.DEBUG && !condition) {
            throw new IllegalStateException(message);
        }
    }

    public static boolean isMinimumState(final int currentState, final int stateDesired) {
        return currentState >= stateDesired;
    }


}
