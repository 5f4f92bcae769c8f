/*
 * Returns a logged cursor, tagged "getSystemConversationItems", holding one page of conversation
 * items for an address.
 */
package app.core;

import android.database.Cursor;

final class SystemConversationsQuery implements BaseDatabase.Task<Cursor> {
        MessagingDatabase database;
        String address;

SystemConversationsQuery(MessagingDatabase database, String string)
{
    this.database = database;
    this.address = string;
}

    @Override
    public Cursor execute() {
        return getSystemConversationItems();
    }
    public Cursor getSystemConversationItems(){
        // The wrapper uses the stored database, while the page query itself goes through
        // MessagingDatabase.getInstance().
        return new LoggingCursor(this.database,MessagingDatabase.getInstance().getConversationItemsPage(this.address, false, 0, Integer.MAX_VALUE, 0L), "getSystemConversationItems");
    }
}
