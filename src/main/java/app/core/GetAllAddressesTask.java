/*
 * Builds a list of favorite contact addresses from the query called with flag byte 1.
 */
package app.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

final class GetAllAddressesTask implements Task<List<ContactAddressInfo>> {
    @Override
    public List<ContactAddressInfo> execute() {
        Cursor cursor = null;
        List<ContactAddressInfo> list;
        try {
            cursor = MessagingDatabase.getInstance().getFavoriteContactAddresses((byte) 1);
            // A null cursor yields null rather than an empty list, so callers can tell a failed
            // query from no favorites.
            if (cursor == null) {
                return null;
            }
            list = new ArrayList<>();
            // Each row is turned into a ContactAddressInfo before the cursor is closed in finally.
            while (cursor.moveToNext()) {
                list.add(new ContactAddressInfo(cursor));
            }
            return list;
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }
}
