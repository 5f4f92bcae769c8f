package app.core;

/**
 * Debug checks: a false condition fails with an AssertionFailure in debug builds (BuildFlags.DEBUG); release
 * builds skip them. Callers put the debug flag into the condition.
 */
public final class Validator extends DebugChecksBase {

    private Validator() {
    }
}
