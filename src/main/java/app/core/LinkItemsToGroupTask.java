package app.core;

import java.util.List;

/**
 * Deletes the given conversation items of a group, then gives the group's thread its newest
 * remaining item when it was left without one.
 */
final class LinkItemsToGroupTask implements Task<Void> {
    final List<Long> ids;
    final long latestItemId;
    final long groupId;

    LinkItemsToGroupTask(List<Long> ids, long latestItemId, long groupId) {
        this.ids = ids;
        this.latestItemId = latestItemId;
        this.groupId = groupId;
    }

    @Override
    public Void execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        db.deleteConversationItemsById(ids);
        db.refreshGroupThreadLatestItem(groupId);
        return null;
    }
}
