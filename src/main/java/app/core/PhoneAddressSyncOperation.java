/*
 * Plugs phone data into the shared LocalContactSync: account type 1, device phone addresses as the
 * local cursor, and the joined server contacts as the server cursor.
 */
package app.core;

import android.database.Cursor;

public class PhoneAddressSyncOperation extends LocalContactSync {

    @Override
    protected Cursor getServerCursor() {
        return ContactDataAccess.queryAllJoined();
    }

    @Override
    protected Cursor getLocalCursor() {
        return getDevicePhoneAddresses();
    }

    @Override
    protected byte getAccountType() {
        return 1;
    }
}
