/*
 * Counts the rows of the sorted group contacts for a thread id, returning -1 when no cursor comes
 * back. The cursor is closed before the method returns.
 */
package app.core;

import android.database.Cursor;

final class CountMessagesTask implements BaseDatabase.Task<Integer> {

    long threadId;
    CountMessagesTask(long l)
    {
        this.threadId = l;
    }

    @Override
    public Integer execute() {
        Cursor cursor = null;
       try {
           cursor = MessagingDatabase.getInstance().getGroupContactsSorted(this.threadId);
           return cursor != null ? cursor.getCount() : -1;
       }finally {
           SqliteUtils.closeQuietly(cursor);
       }
    }
}
