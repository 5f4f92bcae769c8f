package app.core;

/**
 * The application's handle on the ad library's logger.
 */
public interface DataBridge {

    void info(AdlibLogger.LogArea area, String message);

    /**
     * Identifies the logger, as the value handed to the Logs screen in its "log_flags" extra.
     */
    int getId();
}
