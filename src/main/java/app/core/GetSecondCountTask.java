/*
 * Returns the highest pinned position from the first column of the first row, or 0 when the query
 * returns no row at all.
 */
package app.core;

import android.database.Cursor;

final class GetSecondCountTask implements Task<Integer> {
    @Override
    public Integer execute() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getMaxPinnedPosition();
            if (cursor.moveToFirst()) {
                return Integer.valueOf(cursor.getInt(0));
            }
            return 0;
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }
}
