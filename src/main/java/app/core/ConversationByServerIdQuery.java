/*
 * Returns a logged cursor of the conversation items stored under one server external id.
 */
package app.core;

import android.database.Cursor;

final class ConversationByServerIdQuery implements BaseDatabase.Task<Cursor> {

    MessagingDatabase database;
    String serverId;

    ConversationByServerIdQuery(MessagingDatabase database, String serverId) {
        this.database = database;
        this.serverId = serverId;
    }
    @Override
    public Cursor execute() {
       return getByServerId();
    }
    public Cursor getByServerId()
    {
        // The log tag includes the server id, so each lookup shows up in the logs with its own id.
        return new LoggingCursor(this.database,this.database.getConversationItemsByServerId(this.serverId), "getConversationItemByServerExternalId: " + this.serverId);
    }
}
