/*
 * Returns conversation items filtered by a type byte and an array of message-state bytes, as an
 * unwrapped cursor that the caller closes.
 */
package app.core;

import android.database.Cursor;

final class TypedIdsQuery implements BaseDatabase.Task<Cursor> {
    byte type;
    byte[] ids;

    TypedIdsQuery(byte type, byte[] ids) {
        this.type = type;
        this.ids = ids;
    }

    @Override
    public Cursor execute() {
        return getUndeliveredConversationItem();
    }

    public Cursor getUndeliveredConversationItem() {
        return MessagingDatabase.getInstance().getConversationItemsByMessageStates(this.type, this.ids);
    }
}
