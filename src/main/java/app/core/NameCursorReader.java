/*
 * Reads first and last names from fixed columns, returning the caller's default when the cursor
 * has no valid position, and reads a primary marker from the current row.
 */
package app.core;

import android.database.Cursor;

public class NameCursorReader {
    public static String getFirstName(Cursor cursor, String defaultValue) {
        return SqliteUtils.moveToValidPosition(cursor) ? cursor.getString(3) : defaultValue;
    }

    public static String getLastNameOrNull(Cursor cursor) {
        return getLastName(cursor, (String) null);
    }

    public static String getLastName(Cursor cursor, String defaultValue) {
        return SqliteUtils.moveToValidPosition(cursor) ? cursor.getString(4) : defaultValue;
    }

    public static boolean isPrimary(Cursor cursor) {
        // No repositioning happens here, so the cursor must already be on a row.
        return cursor.getInt(5) == 1;
    }
}
