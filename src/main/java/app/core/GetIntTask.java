/*
 * Returns the user info count from the first column of the first row, falling back to 0 when the
 * query yields no row.
 */
package app.core;

import android.database.Cursor;

final class GetIntTask implements Task<Integer> {
    @Override
    public Integer execute() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().countUserInfo();
            if (cursor.moveToFirst()) {
                return Integer.valueOf(cursor.getInt(0));
            }
            return 0;
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }
}
