package app.core;

import android.database.Cursor;

final class ThreadByAddressQuery implements BaseDatabase.Task<Cursor> {

    MessagingDatabase database;
    String address;
    long threadId;
    boolean onlyVisible;
    ThreadByAddressQuery(MessagingDatabase database, String string, long l, boolean bl)
    {
        this.database = database;
        this.address = string;
        this.threadId = l;
        this.onlyVisible = bl;
    }
    @Override
    public Cursor execute() {
   return getThreadByAddress();
    }
    public Cursor getThreadByAddress(){
        // The log tag embeds the address, so each lookup is tagged separately. threadId is
        // forwarded as the second argument of getThread.
        return new LoggingCursor(this.database,this.database.getThread(this.address, this.threadId, this.onlyVisible), "getThread for address: " + this.address);
    }
}
