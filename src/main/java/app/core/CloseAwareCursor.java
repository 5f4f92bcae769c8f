/*
 * Wraps a database cursor and holds the reference returned by acquire() on the ManagedDatabase it
 * came from. close() sets the closed flag and hands the cursor to a CursorCloseTask, so repeat
 * calls do nothing. closeWrappedCursor gives that task a way to reach the wrapped cursor's real
 * close.
 */
package app.core;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.AsyncTask;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * A database cursor whose {@code close()} is done once, in a background task.
 */

public class CloseAwareCursor extends CursorWrapper {

    final ManagedDatabase<?> source;
    boolean closed;

    static void closeWrappedCursor(CloseAwareCursor cursor) {
        cursor.closeWrapped();
    }

    public CloseAwareCursor(ManagedDatabase<?> source, Cursor delegate) {
        super(delegate);

        this.source = source.acquire();

        // Force the underlying cursor to be consumed right away.
        getCount();
    }

    @Override
    public void close() {
        if (!closed) {
            // The flag is set before the task starts, so a second close() made while the task is
            // pending starts no second task.
            closed = true;
            CursorCloseTask closeTask = new CursorCloseTask(this);
            Void[] params = new Void[0];
            if (!(closeTask instanceof AsyncTask)) {
                closeTask.execute(params);
            } else {
                AsyncTaskInstrumentation.execute((AsyncTask) closeTask, params);
            }
        }
    }

    private void closeWrapped() {
        super.close();
    }

}
