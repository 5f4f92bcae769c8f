/*
 * Returns a logged cursor of contact addresses whose company server id matches the stored name
 * string, using the contact detail projection.
 */
package app.core;

import android.database.Cursor;

final class ContactByNameCursorQuery  implements BaseDatabase.Task<Cursor>{

    MessagingDatabase database;
    String name;

    ContactByNameCursorQuery(MessagingDatabase database, String name) {
        this.database = database;
        this.name = name;
    }

    @Override
    public Cursor execute() {
        return getContactsByName();
    }
      public Cursor getContactsByName()
      {
          // The name field is what gets matched against the company server id. The caller owns the
          // returned cursor and has to close it.
          return new LoggingCursor(this.database, this.database.queryContactAddressesByCompanyServerId(this.name, Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS), "gettingContactDetails");
      }
}
