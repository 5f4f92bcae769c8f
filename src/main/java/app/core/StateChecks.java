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

    public static boolean isMinimumState(final int currentState, final int stateDesired) {
        return currentState >= stateDesired;
    }


}
