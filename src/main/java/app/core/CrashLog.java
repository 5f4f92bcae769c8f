package app.core;

import java.util.logging.Level;

/**
 * Crash-report log: messages and non-fatal exceptions the app wants kept with its crash reports.
 * They are written to the app's own log; nothing is sent elsewhere.
 */
public final class CrashLog {

    private CrashLog() {
    }

    public static void log(String message) {
        AppLogger.getInstance().log(Level.INFO, "CrashLog: " + message);
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void logError(String message) {
        AppLogger.getInstance().log(Level.SEVERE, "CrashLog: " + message);
    }

    public static void logException(Throwable throwable) {
        AppLogger.getInstance().logThrowableWithPrefix(Level.SEVERE, throwable, true, "CrashLog: ");
    }

    public static void report(Throwable throwable) {
        logException(throwable);
    }
}
