/*
 * Returns the database's unsynced conversation items for one type byte as an unwrapped cursor that
 * the caller has to close.
 */
package app.core;

import android.database.Cursor;

final class CursorByTypeTask implements BaseDatabase.Task<Cursor> {

    byte type;

    CursorByTypeTask(byte type) {
        this.type = type;
    }

    @Override
    public Cursor execute() {
        return queryBySyncState();
    }
      public Cursor queryBySyncState(){
          return MessagingDatabase.getInstance().getUnsyncedConversationItems(this.type);
      }
}
