/*
 * Returns a logged cursor of the addresses of one native contact, with includeSystem forwarded to
 * the database query.
 */
package app.core;

import android.database.Cursor;

final class ContactDetailsQuery implements BaseDatabase.Task<Cursor> {

    MessagingDatabase database;
    long contactId;
    boolean includeSystem;
    ContactDetailsQuery(MessagingDatabase database, long l, boolean bl)
    {
        this.database = database;
        this.contactId = l;
        this.includeSystem = bl;
    }

    @Override
    public Cursor execute() {
       return getContactDetails();
    }
    public Cursor getContactDetails(){
        // The wrapper shares the "gettingContactDetails" tag with the other contact detail
        // queries, so log lines from these queries look alike. Closing the cursor is left to the
        // caller.
        return new LoggingCursor(this.database,this.database.getContactAddressesForNativeContact(this.contactId, this.includeSystem), "gettingContactDetails");
    }
}
