package app.core;

/**
 * Debug checks: a false condition fails with an AssertionFailure in debug builds (BuildFlags.DEBUG); release
 * builds skip them. Callers put the debug flag into the condition. The checks are Preconditions3's.
 */
public final class Checks extends Preconditions3 {

    private Checks() {
    }
}
