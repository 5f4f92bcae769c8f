/*
 * Builds SQLite DDL strings from enum column lists and name strings, offers null-tolerant cursor
 * and database helpers, copies a database file to external storage, and runs database tasks
 * between acquire and release. runDatabaseTaskWrapped layers DatabaseTaskCallable over
 * runDatabaseTask, so the database's own execute runs inside the same check-out.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public class SqliteUtils {

	/**
	 * Null-tolerant; lets finally blocks close a cursor that was never opened.
	 */
	public static void closeQuietly(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * Null-tolerant counterpart used by runDatabaseTask's finally block.
	 */
	public static void releaseQuietly(BaseDatabase<?> db) {
	   if (db != null) {
	       db.release();
	   }
	}

	/**
	 * Wraps the single foreign key and its optional clause into one-element arrays for
	 * createTableFull.
	 */
	public static String createTableWithReference(String tableName, Enum<?>[] columns, String referenceKey,
			String referenceKeyTable, String referencedKeyColumn, String foreignKeyIndex, String[] uniques) {
		return createTableFull(tableName, columns, new String[] { referenceKey }, new String[] { referenceKeyTable },
				new String[] { referencedKeyColumn }, 
				new String[] { foreignKeyIndex }, uniques);
	}

	public static String createTableSql(String tableName, Enum<?>[] columns) {
		// TextUtils.join uses each constant's toString, so that string must be the full column
		// definition; constants printing "id INTEGER" and "name TEXT" give "CREATE TABLE IF NOT
		// EXISTS t ( id INTEGER, name TEXT ) ".
		return "CREATE TABLE IF NOT EXISTS " + tableName + " ( " + TextUtils.join(", ", columns) + " ) ";
	}

	public static String createTableWithKeys(String tableName, Enum<?>[] columns, String[] referenceKeys,
			String[] referenceKeyTables, String[] referencedKeyColumns, String[] uniques) {
		// No per-foreign-key clause is appended.
		return createTableFull(tableName, columns, referenceKeys, referenceKeyTables, referencedKeyColumns, null, uniques);
	}

	/**
	 * @param foreignKeyIndexes optional clauses appended after each FOREIGN KEY
	 */
	public static String createTableFull(String tableName, Enum<?>[] columns, String[] referenceKeys,
			String[] referenceKeyTables, String[] referencedKeyColumns, String[] foreignKeyIndexes, String[] uniques) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" ( ").append(TextUtils.join(", ", columns));
		if (referenceKeys != null && referenceKeys.length > 0) {
			// The loop below indexes referenceKeyTables and referencedKeyColumns by i, so both
			// must be at least as long as referenceKeys or an ArrayIndexOutOfBoundsException
			// follows.
			Preconditions2.check(BuildFlags.debugChecks && referenceKeyTables != null
							&& referenceKeyTables.length == referenceKeys.length, "referenceKeyTable is empty or has invalid length");
			Preconditions2.check(BuildFlags.debugChecks && referencedKeyColumns != null
							&& referencedKeyColumns.length == referenceKeys.length, "referenceKeyColumn is empty or has invalid length");
			for (int i = 0; i < referenceKeys.length; i++) {
				sql.append(", FOREIGN KEY ( ").append(referenceKeys[i]).append(" ) REFERENCES ").append(referenceKeyTables[i]).append(" ( ")
						.append(referencedKeyColumns[i]).append(" ) ");
				// foreignKeyIndexes may be shorter or null; keys without an entry get no trailing
				// clause.
				if (foreignKeyIndexes != null && foreignKeyIndexes.length > i) {
					sql.append(foreignKeyIndexes[i]);
				}
			}
		}
		if (uniques != null && uniques.length > 0) {
			// All listed columns form one composite UNIQUE constraint, not one constraint per
			// column.
			sql.append(", UNIQUE ( ").append(TextUtils.join(", ", uniques)).append(" ) ");
		}
		sql.append(" ) ");
		return sql.toString();
	}

	public static String createSingleColumnIndexSql(boolean makeUnique, String tableName, String column, String whereClause) {
		return createIndexSql(makeUnique, tableName, Collections.singletonList(column), whereClause);
	}
	
	/**
	 * @param whereClause optional, makes the index a partial index
	 */
	public static String createIndexSql(boolean makeUnique, String tableName, List<String> columns, String whereClause) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE ");
		if (makeUnique) {
			sql.append("UNIQUE ");
		}
		// The index name joins table and columns, so table "msg" with columns a and b gives
		// "msg_a_b_index ON msg ( a, b ) "; with IF NOT EXISTS a second call with the same name
		// does nothing.
		sql.append("INDEX IF NOT EXISTS ").append(tableName + "_" + TextUtils.join("_", columns) + "_index").append(" ON ")
				.append(tableName).append(" ( ").append(TextUtils.join(", ", columns)).append(" ) ");
		// A null or empty whereClause produces a full index.
		if (!TextUtils.isEmpty(whereClause)) {
			sql.append(" WHERE ").append(whereClause);
		}
		return sql.toString();
	}

	/**
	 * Returns false only when external storage is not writable or an exception is thrown; it still
	 * returns true when the source is unreadable or the destination is not writable, though
	 * nothing was copied then.
	 */
	public static boolean copyDatabaseToExternal(Context context, String databaseName) {
		File externalDir = Environment.getExternalStorageDirectory();
		if (!externalDir.canWrite()) {
			return false;
		}
		try {
			File currentDB = context.getDatabasePath(databaseName);
			if (currentDB.canRead()) {
				// The copy lands in the external storage root as the database file name plus
				// "_new.db", replacing any earlier copy.
				File destDB = new File(externalDir, currentDB.getName() + "_new.db");
				if (destDB.exists()) {
					destDB.delete();
				}
				// result not checked
				destDB.createNewFile();
				if (destDB.canWrite()) {
					FileInputStream src = null;
					FileOutputStream dst = null;
					try {
						src = new FileInputStream(currentDB);
						dst = new FileOutputStream(destDB);
						byte[] buf = new byte[4096];
						int len = 0;
						// Copies in 4096-byte chunks until read returns -1; the finally block
						// closes both streams even when a write fails.
						while ((len = src.read(buf)) != -1) {
							dst.write(buf, 0, len);
						}
					} finally {
						if (src != null)
							src.close();
						if (dst != null)
							dst.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static String getStringOrEmpty(Cursor cursor, int column) {
		String retval = cursor.getString(column);
		// Maps a SQL NULL or missing value to "".
		return retval == null ? "" : retval;
	}

	public static boolean hasRows(Cursor cursor) {
		// False for a null cursor, a closed cursor or zero rows.
		return cursor != null && !cursor.isClosed() && cursor.getCount() > 0;
	}

	/**
	 * Moves the cursor onto a valid row if it is before the first or after the last row.
	 */
	public static boolean moveToValidPosition(Cursor cursor) {
		if (hasRows(cursor)) {
			// move to first (Cursor initial position is beforeFirst)
			if (cursor.isBeforeFirst()) {
				return cursor.moveToFirst();
			}
			// move to last if position is updated to afterLast
			else if (cursor.isAfterLast()) {
				return cursor.moveToLast();
			} else {
				// cursor is on a valid row
				return true;
			}
		} else {
			// empty Cursor or closed Cursor
			return false;
		}
	}

	public static boolean tableHasColumn(SQLiteDatabase db, String tableName, String columnName) {
		Cursor cursor = null;
		try {
			// Column and table names are concatenated into the SQL; LIMIT 0,1 keeps the probe to
			// at most one row.
			String sql = "SELECT " + columnName + " FROM " + tableName + " LIMIT 0,1";
			// For a non-null db the instanceof test holds, so the query goes through
			// SQLiteInstrumentation.rawQuery.
			cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, null)
					: SQLiteInstrumentation.rawQuery(db, sql, null);
		} catch (SQLiteException e) {
			// An SQLiteException, such as from an unknown column or table, is logged and reported
			// as false; any successful query reports true.
			AppLogger.getInstance().logStackTrace(Level.INFO, e);
			return false;
		} finally {
			closeQuietly(cursor);
		}
		return true;
	}

	/**
	 * Manages a database check-out and performs the {@link BaseDatabase.Task#execute()}.
	 */
	public static <T> T runDatabaseTask(BaseDatabase<?> db, BaseDatabase.Task<T> task) {
		try {
			db.acquire();
			// The thread check runs after acquire, so if it throws the finally block still
			// releases the database.
			Preconditions2.check(BuildFlags.debugChecks && Looper.getMainLooper() != Looper.myLooper(), "Do not run db stuff on UI thread");
			return task.execute();
		} finally {
			releaseQuietly(db);
		}
	}

	/**
	 * Manages a database check-out and performs the task through {@link BaseDatabase#execute}.
	 */
	public static <T> T runDatabaseTaskWrapped(BaseDatabase<?> db, BaseDatabase.Task<T> task) {
		// The cast to T is unchecked because DatabaseTaskCallable is a Task<Object> whose result
		// is whatever database.execute(task) returns.
		return (T) runDatabaseTask(db, new DatabaseTaskCallable(db, task));
	}
	
}
