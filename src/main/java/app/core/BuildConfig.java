package app.core;

/**
 * Build configuration of the app module (release build).
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;

    /**
     * Argument checks run in debug builds only.
     */
    public static final boolean ENABLE_CHECKS = DEBUG;

    private BuildConfig() {
    }
}
