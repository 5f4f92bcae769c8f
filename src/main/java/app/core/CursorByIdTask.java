/*
 * Returns the sorted group contacts cursor for an id, unwrapped and left open for the caller to
 * close.
 */
package app.core;

import android.database.Cursor;

final class CursorByIdTask implements BaseDatabase.Task<Cursor> {

    long id;


    CursorByIdTask(long id) {
        this.id = id;

    }

    @Override
    public Cursor execute() {
        return getOrEmpty();
    }
      public Cursor getOrEmpty(){
          return MessagingDatabase.getInstance().getGroupContactsSorted(this.id);
      }
}
