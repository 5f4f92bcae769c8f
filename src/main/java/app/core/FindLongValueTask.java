/*
 * Looks up a thread by address, group id and visibility flag and returns the first column of the
 * first row as a long. It returns -1 when no row matches, and the cursor is closed on every path.
 */
package app.core;

import android.database.Cursor;

final class FindLongValueTask implements BaseDatabase.Task<Long> {

    String address;
    long groupId;
    boolean onlyVisible;
    FindLongValueTask(String string, long l, boolean bl)
    {
        this.address = string;
        this.groupId = l;
        this.onlyVisible = bl;
    }

    @Override
    public Long execute() {
        Cursor cursor = null;

        try {
            cursor = MessagingDatabase.getInstance().getThread(this.address, this.groupId, this.onlyVisible);
            if (cursor.moveToFirst())
                return cursor.getLong(0);
            return -1l ;
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }
}
