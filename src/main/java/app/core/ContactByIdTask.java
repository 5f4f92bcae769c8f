/*
 * Loads one contact address by id from the shared MessagingDatabase and builds a
 * ContactAddressInfo from its first row.
 */
package app.core;

import android.database.Cursor;

final class ContactByIdTask implements BaseDatabase.Task<ContactAddressInfo> {

    long id;
    ContactByIdTask(long l)
    {
        this.id = l;
    }

    @Override
    public ContactAddressInfo execute() {
       return getById();
    }

    public ContactAddressInfo getById(){
        Cursor cursor = null;

        try {
            cursor = MessagingDatabase.getInstance().getContactAddressById(this.id);
            // Only the first row is read, and an empty result gives null rather than an exception.
            if (cursor.moveToFirst())
                return new ContactAddressInfo(cursor);
            return null;
        } finally {
            // The cursor is closed on every path, including when the ContactAddressInfo
            // constructor throws.
            SqliteUtils.closeQuietly(cursor);
        }
    }
}
