/*
 * Static logging facade that forwards each debug, warn, info and error call to a package-level
 * LogSink, which starts as a DefaultLogSink.
 */
package app.core;

public final class Logger2 {

    /**
     * Package-visible and not final, so code in this package can replace the sink; every static
     * method reads it at call time.
     */
    static LogSink delegate = new DefaultLogSink();

    public static void debug(String message) {
        delegate.debug(message);
    }

    public static void debug(String message, Throwable t) {
        delegate.debug(message, t);
    }

    public static void warn(String message) {
        delegate.warn(message);
    }

    public static void warn(String message, Throwable t) {
        delegate.warn(message, t);
    }

    public static void info(String message) {
        delegate.info(message);
    }

    public static void error(String message) {
        delegate.error(message);
    }
}
