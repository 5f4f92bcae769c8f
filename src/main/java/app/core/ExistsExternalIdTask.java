package app.core;

import android.database.Cursor;

/**
 * True when a conversation item with the given server external id is stored.
 */
final class ExistsExternalIdTask implements Task<Boolean> {
    final String externalId;

    ExistsExternalIdTask(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public Boolean execute() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getConversationItemsByServerId(externalId);
            return cursor != null && cursor.getCount() > 0;
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }
}
