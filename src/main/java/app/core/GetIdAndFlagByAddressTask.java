package app.core;

import android.database.Cursor;
import android.util.Pair;

/**
 * The newest group with the given address (only active ones when activeOnly is set) as a pair of
 * its id, -1 when there is none, and whether that group is active.
 */
final class GetIdAndFlagByAddressTask implements Task<Pair<Long, Boolean>> {
    final String address;
    final boolean activeOnly;

    GetIdAndFlagByAddressTask(String address, boolean activeOnly) {
        this.address = address;
        this.activeOnly = activeOnly;
    }

    @Override
    public Pair<Long, Boolean> execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        final long id = firstGroupId(db.getGroupsByAddress(address, activeOnly));
        if (id <= 0) {
            return Pair.create(-1L, false);
        }
        // The group is active when it is also the newest of the active groups with this address.
        final boolean active = activeOnly || firstGroupId(db.getGroupsByAddress(address, true)) == id;
        return Pair.create(id, active);
    }

    private static long firstGroupId(Cursor cursor) {
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }
}
