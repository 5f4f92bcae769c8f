package app.core;

import android.database.Cursor;

import app.core.DatabaseSchema.NewThreadTable.NewThreadColumn;

/**
 * The address of the contact thread a conversation item belongs to; null for group items and
 * unknown ids.
 */
final class GetAddressForConversationItemTask implements Task<String> {
    final long conversationItemId;

    GetAddressForConversationItemTask(long conversationItemId) {
        this.conversationItemId = conversationItemId;
    }

    @Override
    public String execute() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getThreadForConversationItem(conversationItemId);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(NewThreadColumn.ADDRESS.getColumnName()));
            }
            return null;
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }
}
