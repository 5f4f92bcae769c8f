package app.core;

import android.database.Cursor;

/**
 * The highest native contact id linked to a contact address. 0 when the table is empty.
 */
final class GetMaxIdTask implements Task<Long> {
    @Override
    public Long execute() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getMaxNativeContactId();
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
