package app.core;

import android.database.Cursor;

/**
 * Counts the stored contact addresses. 0 when the count cannot be read.
 */
final class CountAllTask implements Task<Integer> {
    @Override
    public Integer execute() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().countContactAddresses();
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }
}
