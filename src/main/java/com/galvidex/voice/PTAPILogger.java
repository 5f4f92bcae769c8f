package com.galvidex.voice;

import java.util.logging.Level;

/**
 * Sink for the voice stack's log lines.
 */
public interface PTAPILogger {
    void log(Level level, String message);

    void log(Level level, Throwable throwable);

    void log(Level level, String message, Throwable throwable);
}
