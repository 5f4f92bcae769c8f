/*
 * Reads the summed unread count from the first column of the first row, or returns 0 when there
 * are no rows, then closes the cursor.
 */
package app.core;

import android.database.Cursor;

final class FirstIntValueTask implements BaseDatabase.Task<Integer> {

    @Override
    public Integer execute() {
        Cursor cursor = null;

        try {
            cursor = MessagingDatabase.getInstance().getUnreadCountSum();
            if (cursor.moveToFirst())
                return cursor.getInt(0);
            else
                return 0;
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }
}
