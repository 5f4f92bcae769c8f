/*
 * Static database helpers: null-tolerant closing of a Cursor, null-tolerant release of a
 * ManagedDatabase, and a check for whether a table has a given column.
 */
package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * An eclectic collection of utils for manipulating the android database.
 */
public class DbUtils {

    /***
     * Safely closes a cursor, catching null
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * A non-null database has its reference count lowered by release, and the count reaching zero
     * closes the helper. A null database is ignored.
     */
    public static void releaseQuietly(final ManagedDatabase<?> database) {
        if (database != null) {
            database.release();
        }
    }

    /***
     * Determines if a column exists in a table
     */
    public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        // The result starts as true and becomes false only if the probe query throws
        // SQLiteException.
        boolean rval = true;

        Cursor c = null;

        try {
            // LIMIT 0,1 reads at most one row from offset 0. The query only needs to compile,
            // since a missing column or table raises SQLiteException even when the table is empty.
            String sql = "SELECT " + columnName + " FROM " + tableName + " LIMIT 0,1";
            c = db instanceof SQLiteDatabase ? SQLiteInstrumentation.rawQuery(db, sql, null) : db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            AdlibLogger.getInstance().logThrowable(AdlibLogger.LogArea.BASIC, e);
            rval = false;
        } finally {
            // The cursor is closed in finally, so it is released whether the query succeeded or
            // threw.
            closeQuietly(c);
        }

        return rval;
    }
}
