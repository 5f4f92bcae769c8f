/*
 * Routes the ad library's messages to the Android log under one tag. Every call ends in write,
 * which turns a null area into BASIC and drops the message when the level set at init rules it
 * out, or the area's switch does. It then prefixes the area name and picks the Android priority
 * from the message level. AdType overloads first map the type to an area with toLogArea, and
 * debugLong splits long text into several debug lines.
 */
package app.core;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.logging.Level;

/**
 * The ad library's log. Messages are sorted into areas, each of which can be switched off in the
 * ad preferences, and are written to the Android log when their level reaches the one set at
 * init.
 */
public class AdlibLogger {

    public enum LogArea {
        BASIC,
        BANNER,
        LREC,
        FULLSCREEN,
        INA,
        VIDEOREWARD,
        SURVEYREWARD,
        PRECACHEVAST,
        SDK
    }

    private static final String TAG = "Adlib";
    /** Android truncates longer log lines, so debugLong writes in pieces of this size. */
    private static final int MAX_LINE_LENGTH = 4000;

    private static AdlibLogger instance;

    /**
     * Until init runs, every level passes. Level.OFF silences everything, and a message is dropped
     * when its level value is below this one, so with INFO a FINE debug line (500 < 800) is
     * skipped.
     */
    private Level level = Level.ALL;
    private boolean initialized;

    private AdlibLogger() {
    }

    public static synchronized AdlibLogger getInstance() {
        if (instance == null) {
            instance = new AdlibLogger();
        }
        return instance;
    }

    public static void init(Context context, Level level) {
        AdlibLogger logger = getInstance();
        logger.level = level;
        logger.initialized = true;
    }

    /**
     * Null and any ad type without its own case fall back to BASIC. PRECACHEVAST and SDK are never
     * returned here, so they are reached only by passing the area directly.
     */
    public static LogArea toLogArea(AdType adType) {
        if (adType == null) {
            return LogArea.BASIC;
        }
        switch (adType) {
            case BANNER:
                return LogArea.BANNER;
            case RECT:
                return LogArea.LREC;
            case FULL_SCREEN:
                return LogArea.FULLSCREEN;
            case NATIVE_AD:
                return LogArea.INA;
            case VIDEO_REWARD:
                return LogArea.VIDEOREWARD;
            case SURVEY_REWARD:
                return LogArea.SURVEYREWARD;
            default:
                return LogArea.BASIC;
        }
    }

    public Level getLevel() {
        return level;
    }

    private boolean isLoggable(LogArea area, Level messageLevel) {
        if (level == Level.OFF || messageLevel.intValue() < level.intValue()) {
            return false;
        }
        // Area switches live in the ad preferences, which can be read only once they are set up.
        return !initialized || AdPreferences.getInstance().isLogAreaEnabled(area);
    }

    private void write(LogArea area, Level messageLevel, String message) {
        if (area == null) {
            area = LogArea.BASIC;
        }
        if (!isLoggable(area, messageLevel)) {
            return;
        }
        String line = "[" + area.name() + "] " + message;
        // Thresholds use java.util.logging values: SEVERE (1000) goes to Log.e, WARNING (900) to
        // Log.w, INFO (800) to Log.i, and anything lower, such as the FINE debug lines, to Log.d.
        if (messageLevel.intValue() >= Level.SEVERE.intValue()) {
            Log.e(TAG, line);
        } else if (messageLevel.intValue() >= Level.WARNING.intValue()) {
            Log.w(TAG, line);
        } else if (messageLevel.intValue() >= Level.INFO.intValue()) {
            Log.i(TAG, line);
        } else {
            Log.d(TAG, line);
        }
    }

    public void debug(LogArea area, String message) {
        write(area, Level.FINE, message);
    }

    public void debug(AdType adType, String message) {
        debug(toLogArea(adType), message);
    }

    public void debugForType(AdType adType, String message) {
        debug(toLogArea(adType), message);
    }

    public void debugAll(LogArea[] areas, String message) {
        for (LogArea area : areas) {
            debug(area, message);
        }
    }

    /**
     * A null message takes the single-line path and logs as the text null. Longer text is cut at
     * fixed offsets, so a 9000-character message becomes three lines of 4000, 4000 and 1000
     * characters, each checked and prefixed on its own.
     */
    public void debugLong(LogArea area, String message) {
        if (message == null || message.length() <= MAX_LINE_LENGTH) {
            debug(area, message);
            return;
        }
        for (int start = 0; start < message.length(); start += MAX_LINE_LENGTH) {
            debug(area, message.substring(start, Math.min(message.length(), start + MAX_LINE_LENGTH)));
        }
    }

    public void info(LogArea area, String message) {
        write(area, Level.INFO, message);
    }

    public void info(AdType adType, String message) {
        info(toLogArea(adType), message);
    }

    /**
     * Logs a message a task delivers, by its event name.
     */
    public void logMessage(LogArea area, Message message) {
        debug(area, AdMessageNames.describeEvent(message.what) + " " + message);
    }

    public void error(LogArea area, String message) {
        write(area, Level.SEVERE, message);
    }

    public void error(AdType adType, String message) {
        error(toLogArea(adType), message);
    }

    /**
     * The stack trace is written at SEVERE, so it is dropped only when the level is OFF or the
     * area is switched off.
     */
    public void logThrowable(LogArea area, Throwable throwable) {
        write(area, Level.SEVERE, Log.getStackTraceString(throwable));
    }

    public void logThrowable(AdType adType, Throwable throwable) {
        logThrowable(toLogArea(adType), throwable);
    }
}
