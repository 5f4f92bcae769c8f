/*
 * Database task that writes the server id and send time onto one stored conversation item and
 * returns the database's Boolean result.
 */
package app.core;

/**
 * Stores the server id and send time of a sent conversation item (which also marks it sent).
 */
final class UpdateContactFieldsTask implements Task<Boolean> {
    final long conversationItemId;
    final long timestamp;
    final String serverExternalId;
    final String address;
    final long groupLocalId;
    final boolean isGroup;

    UpdateContactFieldsTask(long conversationItemId, long timestamp, String serverExternalId, String address,
            long groupLocalId, boolean isGroup) {
        this.conversationItemId = conversationItemId;
        this.timestamp = timestamp;
        this.serverExternalId = serverExternalId;
        this.address = address;
        this.groupLocalId = groupLocalId;
        this.isGroup = isGroup;
    }

    @Override
    public Boolean execute() {
        // The result comes straight from updateConversationItemServerId, keyed by
        // conversationItemId only.
        return MessagingDatabase.getInstance().updateConversationItemServerId(conversationItemId, timestamp, serverExternalId);
    }
}
