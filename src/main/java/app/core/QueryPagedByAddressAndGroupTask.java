package app.core;

import android.database.Cursor;

/**
 * A page of the conversation items with media of an address or group. The caller owns the cursor.
 */
final class QueryPagedByAddressAndGroupTask implements Task<Cursor> {
    final String address;
    final long groupId;
    final boolean isGroup;
    final int start;
    final int limit;

    QueryPagedByAddressAndGroupTask(String address, long groupId, boolean isGroup, int start, int limit) {
        this.address = address;
        this.groupId = groupId;
        this.isGroup = isGroup;
        this.start = start;
        this.limit = limit;
    }

    @Override
    public Cursor execute() {
        return MessagingDatabase.getInstance().getConversationItemsWithMedia(address, groupId, isGroup, start, limit);
    }
}
