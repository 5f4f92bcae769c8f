package app.core;

import android.database.Cursor;
import android.os.AsyncTask;

/**
 * Counts the unread messages of the inbox in the background: the unread counts of all threads
 * plus those of the brand conversations.
 */
public class UnreadCountLoader extends AsyncTask<Void, Void, Integer> {

    @Override
    protected Integer doInBackground(Void... params) {
        int count = ContactDataAccess.countUnreadItemsNative();
        BsmDatabase bsmDatabase = BsmDatabase.getInstance();
        Cursor cursor = null;
        try {
            bsmDatabase.open();
            cursor = bsmDatabase.getTotalUnreadCount();
            // SUM gives NULL, read as 0, when there are no brand rows.
            if (cursor != null && cursor.moveToFirst()) {
                count += cursor.getInt(0);
            }
        } finally {
            SqliteUtils.closeQuietly(cursor);
            SqliteUtils.releaseQuietly(bsmDatabase);
        }
        return count;
    }
}
