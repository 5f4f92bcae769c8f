package app.core;

import java.util.logging.Level;

/***
 * This class allows the runnable to catch all errors which bubble
 * up in a normal run.
 *
 * This allows the runnable not to require explicitly logging
 * each exception.
 */
public abstract class LoggingRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            // Any throwable is logged at SEVERE and then rethrown, so failures still reach the
            // caller or the thread's handler.
            doWork();
        } catch (Throwable e) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
            throw e;
        }
    }

    /***
     * Subclasses should override this method
     */
    protected abstract void doWork();
}
