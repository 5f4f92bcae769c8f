/*
 * Returns a cursor of contact addresses that match one address string, wrapped in an untagged
 * LoggingCursorWrapper.
 */
package app.core;

import android.database.Cursor;

final class ConversationByAddressQuery implements BaseDatabase.Task<Cursor>  {

    MessagingDatabase database;
    String address;

    ConversationByAddressQuery(MessagingDatabase database, String address) {
        this.database = database;
        this.address = address;
    }


    @Override
    public Cursor execute() {
        return getThread();
    }
      public Cursor getThread(){
        // Unlike the LoggingCursor queries, this wrapper takes no tag string. The caller closes
        // the cursor.
        return new LoggingCursorWrapper(this.database, this.database.getContactAddressesByAddress(this.address));
    }
}
