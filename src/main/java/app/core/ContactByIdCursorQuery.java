/*
 * Database task that returns a cursor over the addresses linked to one native contact id, wrapped
 * in a LoggingCursor tagged "gettingContactDetails".
 */
package app.core;

import android.database.Cursor;

final class ContactByIdCursorQuery implements BaseDatabase.Task<Cursor> {

    MessagingDatabase database;

    long id;

    ContactByIdCursorQuery(MessagingDatabase database, long id) {
        this.database = database;
        this.id = id;
    }


    @Override
    public Cursor execute() {
        return getContact();
    }
      public Cursor getContact(){
         // Nothing here closes the wrapped cursor, so closing it falls to whoever receives it.
         return new LoggingCursor(this.database,this.database.getContactAddressesByNativeContact(this.id), "gettingContactDetails");
     }
}
