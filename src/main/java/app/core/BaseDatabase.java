package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * ManagedDatabase for the messaging and BSM stores: the open handle is also reachable as db, and
 * tasks run inside one transaction through execute.
 */
public abstract class BaseDatabase<T extends BaseDatabase<T>> extends ManagedDatabase<T> {

    /**
     * A unit of database work returning its result.
     */
    public interface Task<R> extends ManagedDatabase.TransactionBlock<R> {
    }

    /** The handle acquire opened; null while the database is closed. */
    protected SQLiteDatabase db;

    protected BaseDatabase(String name, SQLiteOpenHelper helper) {
        super(name, helper);
    }

    @Override
    public synchronized T acquire() {
        T self = super.acquire();
        db = database;
        return self;
    }

    @Override
    public synchronized void release() {
        super.release();
        db = database;
    }

    /**
     * Checks the database out for a cursor that holds it until it is closed (LoggingCursorWrapper releases it then).
     */
    public T getDatabase() {
        return acquire();
    }

    /**
     * Runs the task in a transaction of the acquired database.
     */
    public <R> R execute(Task<R> task) {
        return runInTransaction(task);
    }

    /**
     * Closes the database whatever the number of check-outs.
     */
    public synchronized void close(Context context) {
        if (isOpen()) {
            refCount = 0;
            release();
        }
    }

    public void closeDatabase(Context context) {
        close(context);
    }
}
