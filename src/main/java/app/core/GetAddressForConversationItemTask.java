package app.core;

/**
 * The local path of a conversation item's media (its downloaded or recorded video); null for items
 * without one and unknown ids.
 */
final class GetAddressForConversationItemTask implements Task<String> {
    final long conversationItemId;

    GetAddressForConversationItemTask(long conversationItemId) {
        this.conversationItemId = conversationItemId;
    }

    @Override
    public String execute() {
        return MessagingDatabase.getInstance().getLocalVideoPath(conversationItemId);
    }
}
