package app.core;

/**
 * Process-wide options of the viewability tracker.
 */
public final class GlobalConfig {

    public static final GlobalConfig instance = new GlobalConfig();

    /** Turns on the tracker's debug log lines. */
    public volatile boolean loggingEnabled;

    private GlobalConfig() {
    }
}
