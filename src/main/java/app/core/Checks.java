package app.core;

/**
 * Debug checks: a false condition fails with an AssertionFailure in debug builds (BuildFlags.DEBUG); release
 * builds skip them. Callers put the debug flag into the condition. The checks are DebugChecksBase's.
 */
public final class Checks extends DebugChecksBase {

    private Checks() {
    }
}
