package app.core;

/**
 * Tagged logging at android.util.Log's numeric levels (2 verbose to 6 error).
 */
public interface Logger {

    /** Target that purchase events are logged to next to Facebook: the app's own event log. */
    AppboyUniqueId FB_EVENT_TYPE = UniqueIdHolder.uniqueIdProvider;

    boolean isLoggable(String tag, int level);

    void debug(String tag, String message, Throwable throwable);

    void warn(String tag, String message, Throwable throwable);

    void error(String tag, String message, Throwable throwable);

    void debug(String tag, String message);

    void verbose(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message);

    void log(int level, String tag, String message);

    void println(int level, String tag, String message, boolean force);
}
