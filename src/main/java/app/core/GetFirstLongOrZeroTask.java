/*
 * Returns the latest native external id for the given type as a Long, or 0 when the query has no
 * row. The cursor is closed with close() directly rather than closeQuietly.
 */
package app.core;

import android.database.Cursor;

final class GetFirstLongOrZeroTask implements Task<Long> {
    final byte type;

    GetFirstLongOrZeroTask(byte type) {
        this.type = type;
    }

    @Override
    public Long execute() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        Cursor cursor = null;
        try {
            cursor = db.getLatestNativeExternalId(type);
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return Long.valueOf(0);
        } finally {
            cursor.close();
        }
    }
}
