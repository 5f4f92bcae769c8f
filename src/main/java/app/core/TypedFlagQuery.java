/*
 * Returns the latest conversation item cursor for a type byte and a boolean flag, unwrapped and
 * left open for the caller.
 */
package app.core;

import android.database.Cursor;

final class TypedFlagQuery implements BaseDatabase.Task<Cursor> {

    byte type;
    boolean flag;

    TypedFlagQuery(byte type, boolean flag) {
        this.type = type;
        this.flag = flag;
    }

    @Override
    public Cursor execute() {
        return queryByType();
    }
      public Cursor queryByType()
      {
          return MessagingDatabase.getInstance().getLatestConversationItem(this.type, this.flag);
      }
}
