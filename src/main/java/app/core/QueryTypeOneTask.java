/*
 * Queries addresses of type 1 through the database passed in, not the shared instance.
 */
package app.core;

import android.database.Cursor;

final class QueryTypeOneTask implements Task<Cursor> {
    final MessagingDatabase db;

    QueryTypeOneTask(MessagingDatabase db) {
        this.db = db;
    }

    @Override
    public Cursor execute() {
        return db.getContactAddressesByAddressType((byte) 1);
    }
}
