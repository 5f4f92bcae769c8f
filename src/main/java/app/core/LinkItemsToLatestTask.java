package app.core;

import java.util.List;

/**
 * Deletes the given conversation items, then gives the contact threads left without a latest item
 * their newest remaining one.
 */
final class LinkItemsToLatestTask implements Task<Void> {
    final List<Long> ids;
    final long latestItemId;

    LinkItemsToLatestTask(List<Long> ids, long latestItemId) {
        this.ids = ids;
        this.latestItemId = latestItemId;
    }

    @Override
    public Void execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        db.deleteConversationItemsById(ids);
        db.refreshThreadLatestItems();
        return null;
    }
}
