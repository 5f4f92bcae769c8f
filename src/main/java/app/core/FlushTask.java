/*
 * Runnable that logs a LoggingCursor's contents while the cursor is open, then flushes the
 * cursor's log writer.
 */
package app.core;

import java.util.logging.Level;

class FlushTask implements Runnable
{
    final LoggingCursor cursor;
    
    FlushTask(final LoggingCursor cursor) {
        this.cursor = cursor;
    }
    
    @Override
    public void run() {
        // Any Throwable, Errors included, is logged at SEVERE and swallowed so that the flush
        // below still runs.
        try {
            if (!this.cursor.isClosed()) {
                LoggingCursor.logContents(this.cursor);
            }
        }
        catch (Throwable t) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, t);
        }
        // Runs even when the cursor was closed or logging failed; it is skipped only when no
        // writer is set.
        if (this.cursor.logWriter != null) {
            this.cursor.logWriter.flush();
        }
    }
}
