/*
 * Plugs email data into the shared LocalContactSync: account type 2, device email addresses as the
 * local cursor, and all stored members as the server cursor.
 */
package app.core;

import android.database.Cursor;

public class EmailAddressSyncOperation extends LocalContactSync {

    @Override
    protected byte getAccountType() {
        return 2;
    }

    @Override
    protected Cursor getLocalCursor() {
        return getDeviceEmailAddresses();
    }

    @Override
    protected Cursor getServerCursor() {
        return ContactDataAccess.queryAllMembers();
    }
}
