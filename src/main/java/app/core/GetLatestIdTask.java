package app.core;

import android.database.Cursor;

/**
 * The highest contact address id stored. 0 when the table is empty.
 */
final class GetLatestIdTask implements Task<Long> {
    @Override
    public Long execute() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getMaxContactAddressId();
            // MAX() over an empty table gives one row holding NULL, which getLong reads as 0.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0L;
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }
}
