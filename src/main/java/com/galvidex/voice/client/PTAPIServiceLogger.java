/*
 * Process-wide logging switch. get() hands out the single instance, which classes such as
 * AudioController wrap in a PTAPILoggerDecorator, and setLogger can redirect every line at any
 * time; setting null returns output to java.util.logging.
 */
package com.galvidex.voice.client;

import com.galvidex.voice.PTAPILogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The voice stack's one logger. Lines go to the logger installed with setLogger, or to
 * java.util.logging until one is installed.
 */
public final class PTAPIServiceLogger implements PTAPILogger {

    private static final PTAPIServiceLogger INSTANCE = new PTAPIServiceLogger();
    private static final Logger FALLBACK = Logger.getLogger("PTAPI");

    /**
     * Volatile so that a logger installed on one thread is seen by callers on other threads.
     */
    private volatile PTAPILogger mTarget;

    private PTAPIServiceLogger() {
    }

    public static PTAPIServiceLogger get() {
        return INSTANCE;
    }

    public static void setLogger(PTAPILogger logger) {
        INSTANCE.mTarget = logger;
    }

    @Override
    public void log(Level level, String message) {
        // Read once into a local, so a setLogger(null) racing with this call cannot make the
        // checked reference null before it is used.
        PTAPILogger target = mTarget;
        if (target != null) {
            target.log(level, message);
        } else {
            FALLBACK.log(level, message);
        }
    }

    @Override
    public void log(Level level, Throwable throwable) {
        PTAPILogger target = mTarget;
        if (target != null) {
            target.log(level, throwable);
        } else {
            // java.util.logging takes a message alongside the throwable, so an empty one is
            // passed.
            FALLBACK.log(level, "", throwable);
        }
    }

    @Override
    public void log(Level level, String message, Throwable throwable) {
        PTAPILogger target = mTarget;
        if (target != null) {
            target.log(level, message, throwable);
        } else {
            FALLBACK.log(level, message, throwable);
        }
    }
}
