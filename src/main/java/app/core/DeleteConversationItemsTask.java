package app.core;

import java.util.List;

/**
 * Deletes the conversation items with the given ids; returns how many were deleted.
 */
final class DeleteConversationItemsTask implements Task<Integer> {
    final List<Long> ids;

    DeleteConversationItemsTask(List<Long> ids) {
        this.ids = ids;
    }

    @Override
    public Integer execute() {
        return MessagingDatabase.getInstance().deleteConversationItemsById(ids);
    }
}
