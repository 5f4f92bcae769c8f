/*
 * Returns the thread id for a conversation item from the first row's first column. It uses -1, not
 * 0, to mean no row.
 */
package app.core;

import android.database.Cursor;

final class GetFirstLongTask implements Task<Long> {
    final long id;

    GetFirstLongTask(long id) {
        this.id = id;
    }

    @Override
    public Long execute() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getThreadForConversationItem(id);
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return -1L;
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }
}
