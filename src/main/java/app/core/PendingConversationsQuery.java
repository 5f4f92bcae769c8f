/*
 * Returns the database's native contacts cursor directly, without a logging wrapper, and leaves
 * closing it to the caller.
 */
package app.core;

import android.database.Cursor;

final class PendingConversationsQuery implements BaseDatabase.Task<Cursor> {

@Override
    public Cursor execute() {
       return getPendingConversations();
    }
      public Cursor getPendingConversations(){
          return MessagingDatabase.getInstance().getNativeContacts();
      }
}
