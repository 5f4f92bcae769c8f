package app.core;

/**
 * Debug checks: a false condition fails with an AssertionFailure in debug builds (BuildFlags.DEBUG); release
 * builds skip them.
 */
public final class ConditionChecks extends DebugChecksBase {

    private ConditionChecks() {
    }
}
