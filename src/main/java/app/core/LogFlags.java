package app.core;

/**
 * Logging switches set while the app starts.
 */
public final class LogFlags {

    /**
     * Whether log lines also go through the Logger2 logger.
     */
    public static boolean useLog2Logger = true;

    private LogFlags() {
    }
}
