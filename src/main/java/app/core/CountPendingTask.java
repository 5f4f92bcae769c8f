package app.core;

import android.database.Cursor;

/**
 * Counts the contact addresses marked as favorites. 0 when the count cannot be read.
 */
final class CountPendingTask implements Task<Integer> {
    @Override
    public Integer execute() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().countFavoriteContactAddresses();
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }
}
