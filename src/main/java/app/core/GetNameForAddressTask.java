/*
 * Looks up the display name stored for an address in column 1. It always returns a JsonStore, and
 * the name stays null when no user info row exists.
 */
package app.core;

import android.database.Cursor;

final class GetNameForAddressTask implements Task<JsonStore> {
    final String address;

    GetNameForAddressTask(String address) {
        this.address = address;
    }

    @Override
    public JsonStore execute() {
        Cursor cursor = null;
        String name = null;
        try {
            cursor = MessagingDatabase.getInstance().getUserInfo(address);
            if (cursor.moveToFirst()) {
                name = cursor.getString(1);
            }
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
        return new JsonStore(address, name);
    }
}
