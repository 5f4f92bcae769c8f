/*
 * Finds a group id for a set of conversation threads. It resolves each thread id to an address,
 * sorts the addresses, and returns the first group id from a query over that address list, or -1.
 */
package app.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class FindFirstMatchingIdTask implements Task<Long> {
    final List ids;

    FindFirstMatchingIdTask(List ids) {
        this.ids = ids;
    }

    @Override
    public Long execute() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        List<String> addresses = new ArrayList<>();
        // The raw list is cast per element, so any element that is not a Long throws
        // ClassCastException.
        for (Long id : (List<Long>) ids) {
            Cursor cursor = null;
            try {
                // Ids of -1 are skipped; the finally block still runs with the cursor still null.
                if (id == -1) {
                    continue;
                }
                cursor = ContactDataAccess.queryByThreadId(id);
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first row of each thread is used, reading the string in column 14.
                    addresses.add(cursor.getString(14));
                }
            } finally {
                SqliteUtils.closeQuietly(cursor);
            }
        }
        DebugChecksBase.check(BuildFlags.DEBUG && addresses.size() > 0, "List of AddressE164 is empty or null");
        // After sorting, the address list given to the group query is the same whatever the order
        // of ids.
        Collections.sort(addresses);
        Cursor cursor = null;
        // Stays -1 when the group query returns no row.
        long result = -1;
        try {
            cursor = db.getGroupsByContactAddresses(addresses);
            if (cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
        return result;
    }
}
