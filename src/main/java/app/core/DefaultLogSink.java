/*
 * Maps each Logger2 level onto a java.util.logging level of the app log: debug to FINE, warn to
 * WARNING, info to INFO, error to SEVERE.
 */
package app.core;

import java.util.logging.Level;

/**
 * Writes Logger2's messages to the app's log.
 */
class DefaultLogSink implements LogSink {

    @Override
    public void debug(String message) {
        AppLogger.getInstance().log(Level.FINE, message);
    }

    @Override
    public void debug(String message, Throwable t) {
        // The message, followed by one space, prefixes the throwable's log entry.
        AppLogger.getInstance().logThrowableWithPrefix(Level.FINE, t, true, message + " ");
    }

    @Override
    public void warn(String message) {
        AppLogger.getInstance().log(Level.WARNING, message);
    }

    @Override
    public void warn(String message, Throwable t) {
        // Same prefix form as debug, at WARNING.
        AppLogger.getInstance().logThrowableWithPrefix(Level.WARNING, t, true, message + " ");
    }

    @Override
    public void info(String message) {
        AppLogger.getInstance().log(Level.INFO, message);
    }

    @Override
    public void error(String message) {
        AppLogger.getInstance().log(Level.SEVERE, message);
    }
}
