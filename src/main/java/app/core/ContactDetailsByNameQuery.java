/*
 * Returns a logged cursor of contact addresses whose Salesforce id matches the stored string,
 * tagged "gettingContactDetails".
 */
package app.core;

import android.database.Cursor;

final class ContactDetailsByNameQuery implements BaseDatabase.Task<Cursor> {

  MessagingDatabase database;
    String name;
    ContactDetailsByNameQuery(MessagingDatabase database, String string)
    {
        this.database = database;
        this.name = string;
    }

    @Override
    public Cursor execute() {
       return getContactDetailsByName();
    }
    public Cursor getContactDetailsByName()
    {
        // The name field is passed as the Salesforce id to match. The cursor stays open for the
        // caller to close.
        return new LoggingCursor(this.database,this.database.queryContactAddressesBySalesforceId(this.name, Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS), "gettingContactDetails");
    }
}
