/*
 * Accessors for a media cursor row that return null or -1 when the cursor cannot reach a valid
 * position, plus toRow, which copies the current row into an array.
 */
package app.core;

import android.database.Cursor;

public class MediaRowReader {
    public static String getMediaPath(Cursor cursor) {
        return SqliteUtils.moveToValidPosition(cursor) ? cursor.getString(7) : null;
    }

    public static String getGroupName(Cursor cursor) {
        return SqliteUtils.moveToValidPosition(cursor) ? cursor.getString(14) : null;
    }

    public static long getThreadId(Cursor cursor) {
        // A SQL NULL thread id maps to -1 instead of being read as a number.
        return SqliteUtils.moveToValidPosition(cursor) ? (cursor.isNull(1) ? -1L : cursor.getLong(1)) : -1L;
    }

    public static String getAddress(Cursor cursor) {
        return SqliteUtils.moveToValidPosition(cursor) ? cursor.getString(2) : null;
    }

    public static Object[] toRow(Cursor cursor) {
        Object[] row = new Object[cursor.getColumnCount()];
        row[14] = cursor.getString(14);
        row[5] = cursor.getString(5);
        row[4] = cursor.getInt(4);
        row[6] = cursor.getString(6);
        row[2] = cursor.getString(2);
        row[0] = cursor.getLong(0);
        row[7] = cursor.getString(7);
        row[1] = cursor.getLong(1);
        row[8] = cursor.getInt(8);
        // Column 9 becomes Boolean true only when its value is 1. The display-name column is found
        // by name, and any slot not assigned here stays null.
        row[9] = cursor.getInt(9) == 1;
        row[cursor.getColumnIndex("display_group_name_or_address")] = cursor.getString(cursor.getColumnIndex("display_group_name_or_address"));
        return row;
    }
}
