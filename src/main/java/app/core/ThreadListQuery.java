/*
 * Returns the database's conversation items to sync as an unwrapped cursor that the caller has to
 * close.
 */
package app.core;

import android.database.Cursor;

final class ThreadListQuery implements BaseDatabase.Task<Cursor> {

    @Override
    public Cursor execute() {
        return getThreadsToCache();
    }
      public Cursor getThreadsToCache()
      {
         return MessagingDatabase.getInstance().getConversationItemsToSync();
     }
}
