package com.galvidex.voice.client;

import com.galvidex.voice.PTAPILogger;

import java.util.logging.Level;

/**
 * Puts a fixed prefix (usually the class name) in front of every line before handing it on.
 */
public class PTAPILoggerDecorator implements PTAPILogger {

    private final PTAPILogger mLogger;
    private final String mPrefix;

    public PTAPILoggerDecorator(PTAPILogger logger, String prefix) {
        mLogger = logger;
        mPrefix = prefix;
    }

    public PTAPILogger getPTAPILogger() {
        return mLogger;
    }

    @Override
    public void log(Level level, String message) {
        mLogger.log(level, mPrefix + message);
    }

    @Override
    public void log(Level level, Throwable throwable) {
        mLogger.log(level, mPrefix, throwable);
    }

    @Override
    public void log(Level level, String message, Throwable throwable) {
        mLogger.log(level, mPrefix + message, throwable);
    }
}
