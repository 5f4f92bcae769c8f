package app.core;

import android.database.Cursor;

/**
 * A page of the conversation items of an address or group. The caller owns the cursor.
 */
final class QueryPagedByAddressTask implements Task<Cursor> {
    final String address;
    final boolean isGroup;
    final int start;
    final int limit;
    final long groupId;

    QueryPagedByAddressTask(String address, boolean isGroup, int start, int limit, long groupId) {
        this.address = address;
        this.isGroup = isGroup;
        this.start = start;
        this.limit = limit;
        this.groupId = groupId;
    }

    @Override
    public Cursor execute() {
        return MessagingDatabase.getInstance().getConversationItemsPage(address, isGroup, start, limit, groupId);
    }
}
