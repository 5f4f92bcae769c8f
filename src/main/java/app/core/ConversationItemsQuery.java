/*
 * Builds a cursor of conversation items filtered by a type byte, a range of message states and a
 * pending-message flag. It picks either the sync-state query or the direction query, and one of
 * two logging wrappers.
 */
package app.core;

import android.database.Cursor;

final class ConversationItemsQuery implements BaseDatabase.Task<Cursor> {

    boolean asSync;
    byte type;
    byte minMessageState;
    byte maxMessageState;
    boolean hidePendingMessages;
    boolean wrapForLogging;

    ConversationItemsQuery(boolean asSync,byte type, byte minMessageState, byte maxMessageState, boolean hidePendingMessages, boolean wrapForLogging) {
        this.asSync = asSync;
        this.type = type;
        this.minMessageState = minMessageState;
        this.maxMessageState = maxMessageState;
        this.hidePendingMessages = hidePendingMessages;
        this.wrapForLogging = wrapForLogging;
    }

    @Override
    public Cursor execute() {
        return queryConversations();
    }
      public Cursor queryConversations()
      {
          MessagingDatabase db = MessagingDatabase.getInstance();
          Cursor cursor;
          // asSync chooses getConversationItemsBySyncState when true and
          // getConversationItemsByDirection otherwise, and both receive the same four arguments.
          if (asSync)
              cursor = db.getConversationItemsBySyncState(type, minMessageState, maxMessageState, hidePendingMessages);
          else
              cursor = db.getConversationItemsByDirection(type, minMessageState, maxMessageState, hidePendingMessages);

          // wrapForLogging chooses the tagged LoggingCursor; otherwise the untagged
          // LoggingCursorWrapper is used. The caller closes either one.
          if (wrapForLogging)
              return new LoggingCursor(db, cursor, "getConversationItems");
          else
              return new LoggingCursorWrapper(db, cursor);
      }
}
