package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/***
 * Manages a SQL database and helps open/close usage.
 * Additionally handles deleting the database.
 *
 * Defends against the database being acquired after it has
 * been deleted.
 */
public class ManagedDatabase<E extends ManagedDatabase<?>> {

    protected SQLiteDatabase database;
    private boolean deleted;

    protected final String name;
    protected final SQLiteOpenHelper helper;

    /**
     * The number of clients that have 'acquired' a reference
     * to this database via open.
     */
    protected int refCount;

    protected ManagedDatabase(String name, SQLiteOpenHelper helper) {

        this.name = name;
        this.helper = helper;
    }

    /**
     * Closes database once no client holds a reference any more
     */
    public synchronized void release() {
        // Pair each acquire with one release. An extra release clamps the count at zero instead of
        // going negative, and the helper closes when the count reaches zero.
        if (--refCount <= 0) {
            this.refCount = 0;
            try {
                this.helper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.database = null;
        }
    }

    /***
     * Blocks until database is open.
     */
    public synchronized E acquire() {

        DebugChecksBase.check(BuildFlags.debug && !deleted, "Opening a deleted DB!");

        // Opens lazily on the first acquire or after the last release, and the count restarts at
        // zero for the fresh handle.
        if (database == null) {
            this.database = helper.getWritableDatabase();
            this.refCount = 0;
        }
        refCount++;
        // E is the subclass type, so acquire returns the caller's own database class.
        return (E) this;
    }

    /**
     * Same as acquire.
     */
    public E open() {
        return acquire();
    }

    public boolean isOpen() {
        return database != null;
    }

    /***
     * Blocks until the database can be closed.
     */
    public synchronized void delete(Context context) {

        // Forces the close even while clients hold references, because zeroing the count makes
        // release close the helper.
        if (isOpen()) {
            refCount = 0;
            this.release();
        }
        context.deleteDatabase(this.name);
        this.deleted = true;
    }

    public interface TransactionBlock<T> {
        T execute();
    }

    /***
     * Run the passed in TransactionBlock in a transaction.
     */
    public <T> T runInTransaction(TransactionBlock<T> block) {
        // Requires an acquired database. The block's work commits only if it returns normally; a
        // throw rolls back and propagates.
        T rval = null;
        this.database.beginTransaction();
        try {
            rval = block.execute();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return rval;
    }
}
