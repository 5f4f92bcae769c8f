/*
 * Returns a cursor for one contact address id, wrapped in an untagged LoggingCursorWrapper, and
 * leaves the cursor open for the caller.
 */
package app.core;

import android.database.Cursor;

final class ConversationCursorQuery implements BaseDatabase.Task<Cursor> {

    MessagingDatabase database;
    long id;

    ConversationCursorQuery(MessagingDatabase database, long id) {
        this.database = database;
        this.id = id;
    }

    @Override
    public Cursor execute() {
        return getRequiredConversation();
    }

    public Cursor getRequiredConversation(){
        return new LoggingCursorWrapper(this.database, this.database.getContactAddressById(this.id));
    }
}
