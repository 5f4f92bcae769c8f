/*
 * Wraps a cursor so that closing it also releases the owning database handle once. Any exception
 * from the inner close goes to the app logger instead of propagating, and close also runs a
 * main-thread check.
 */
package app.core;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Looper;

import java.util.logging.Level;

public class LoggingCursorWrapper extends CursorWrapper
{
    final BaseDatabase<?> database;
    private boolean released;

    public LoggingCursorWrapper(BaseDatabase<?> database, Cursor cursor)
    {
        super(cursor);
        this.database = database.getDatabase();
        // Calls getCount during construction, so the wrapped cursor's row count is worked out when
        // the wrapper is created rather than on first use.
        getCount();
    }

    @Override
    public void close()
    {
        try
        {
            if (!isClosed())
                super.close();
        }
        catch (Throwable e)
        {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
        }

        Preconditions2.check(BuildFlags.isDebug && Looper.getMainLooper() != Looper.myLooper(), "Do not run db stuff on UI thread");

        // release runs once, on the first close call, including a close whose
        // underlying close threw.
        if (database != null && !released)
        {
            released = true;
            database.release();
        }
    }
}
