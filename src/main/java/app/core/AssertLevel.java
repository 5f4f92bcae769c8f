package app.core;

/**
 * When an AppAssert failure is raised: DEBUG only in debug builds.
 */
public enum AssertLevel {
    DEBUG;

    boolean isActive() {
        return BuildFlags.DEBUG;
    }
}
