package app.core;

import android.database.Cursor;

/**
 * Deletes the group with the given id (by its group address); returns the number of rows deleted.
 */
final class DeleteGroupTask implements Task<Integer> {
    final long groupId;

    DeleteGroupTask(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public Integer execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        String groupAddress = null;
        Cursor cursor = null;
        try {
            cursor = db.getGroupById(groupId, false);
            if (cursor != null && cursor.moveToFirst()) {
                // Column 1 of Projections.GroupProjection.GROUP_KEY_COLUMNS is the group address.
                groupAddress = cursor.getString(1);
            }
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
        return groupAddress == null ? 0 : db.deleteGroupByAddress(groupAddress);
    }
}
