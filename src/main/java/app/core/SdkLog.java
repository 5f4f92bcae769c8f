/*
 * Static logging facade over android.util.Log with one global threshold. Each method writes
 * locally only when the threshold is at or below its own level, under a tag given a fixed prefix.
 * The two error methods also forward a record to the RemoteLog singleton whatever the threshold
 * is, and they swallow any exception raised while doing so.
 */
package app.core;

import android.util.Log;

/**
 * Conveniently log anything; errors are also sent to the remote log.
 */
@SuppressWarnings("unused")
public class SdkLog {

    /**
     * Defaults to error, so only the error methods reach logcat; with none nothing is written
     * locally, but errors are still sent remotely.
     */
    private static Level level = Level.error;

    private static String prefixTag(String tag) {
        // A null tag yields the bare prefix.
        return tag != null ? "melsadex#" + tag : "melsadex#";
    }

    public static void verbose(String tag, String message) {
        if (level.getValue() <= Level.verbose.getValue()) {
            Log.v(prefixTag(tag), message);
        }
    }

    // Keeps its name: the remote log records the name of the method that sent the line.
    public static void error2(String tag, String message) {
        if (level.getValue() <= Level.error.getValue()) {
            Log.e(prefixTag(tag), message);
        }

        try {
            // The anonymous class's enclosing method supplies this method's own name. A missing
            // RemoteLog instance raises an exception that the catch below discards.
            RemoteLog.getInstance()
                    .logError("tag", tag, "message", message, "method",
                            new Object() {}.getClass().getEnclosingMethod().getName(), "line",
                            Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        catch (Exception ignored) {
            // silently ignoring error 👎
        }

    }

    public static void errorWithException(String tag, String message, Throwable throwable) {
        if (level.getValue() <= Level.error.getValue()) {
            Log.e(prefixTag(tag), message, throwable);
        }

        try {
            // A null throwable fails at getMessage, so the remote record is skipped, but the local
            // line above is still written.
            RemoteLog.getInstance()
                    .logError("tag", tag, "message", message, "exception", throwable.getMessage(), "method",
                            new Object() {}.getClass().getEnclosingMethod().getName(), "line",
                            Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        catch (Exception ignored) {
            // silently ignoring error 👎
        }
    }

    public static void warning(String tag, String message) {
        if (level.getValue() <= Level.warning.getValue()) {
            Log.w(prefixTag(tag), message);
        }
    }

    /**
     * Passing null makes every later logging call throw, because each one reads level.getValue().
     */
    public static void setLevel(Level level) {
        SdkLog.level = level;
    }

    public static void debug(String tag, String message) {
        if (level.getValue() <= Level.debug.getValue()) {
            Log.d(prefixTag(tag), message);
        }
    }

    public static void info(String tag, String message) {
        if (level.getValue() <= Level.info.getValue()) {
            Log.i(prefixTag(tag), message);
        }
    }

    /**
     * Values rise with severity; a call logs when the threshold's value is at or below its own.
     */
    public enum Level {
        verbose(1),
        debug(2),
        info(3),
        warning(4),
        error(5),
        none(6);

        private int value;

        Level(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
