package app.core;

import java.util.logging.Level;

/**
 * Takes the errors and notes the app reports and writes them to the app's log; reports with a
 * reason also reach ErrorForwarder's listener. Nothing is sent anywhere else.
 */
public final class ErrorReporter {

    private static ErrorReporter instance;

    private ErrorReporter() {
    }

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public static void report(Throwable e) {
        AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
    }

    public static void log(Throwable e) {
        AppLogger.getInstance().logStackTrace(Level.WARNING, e);
    }

    public void report(Throwable e, String reason, String phoneNumber, String errorSource) {
        AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
        ErrorForwarder.getInstance().report(e, reason, phoneNumber, errorSource);
    }

    public void info(String message) {
        AppLogger.getInstance().info(message);
    }

    public void log(Level level, String message) {
        AppLogger.getInstance().log(level, message);
    }

    public void log(Level level, Throwable e) {
        AppLogger.getInstance().logStackTrace(level, e);
    }
}
