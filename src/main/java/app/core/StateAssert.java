package app.core;

/**
 * Debug check of an object's state: a state other than the expected one fails with an AssertionFailure in debug
 * builds (BuildFlags.DEBUG); release builds skip it.
 */
public final class StateAssert {

    public static void assertState(int state, int expected) {
        if (BuildFlags.DEBUG && state != expected) {
            throw new AssertionFailure("State is " + state + ", expected " + expected);
        }
    }

    private StateAssert() {
    }
}
