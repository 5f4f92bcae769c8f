/*
 * Queries addresses of type 2 through the database passed in, not the shared instance.
 */
package app.core;

import android.database.Cursor;

final class QueryTypeTwoTask implements Task<Cursor> {
    final MessagingDatabase db;

    QueryTypeTwoTask(MessagingDatabase db) {
        this.db = db;
    }

    @Override
    public Cursor execute() {
        return db.getContactAddressesByAddressType((byte) 2);
    }
}
