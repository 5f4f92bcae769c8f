package app.core;

/**
 * Raises a failure for code paths that should not be reached, at the given level.
 */
public final class AppAssert {

    public static void fail(AssertLevel level, String message) {
        if (level.isActive()) {
            throw new AssertionFailure(message);
        }
    }

    private AppAssert() {
    }
}
