/*
 * Task that marks one conversation item through MessagingDatabase and returns whether that changed
 * anything.
 */
package app.core;

import java.util.Collections;

final class DeleteThreadLoader implements Task<Boolean> {
    final long key;

    DeleteThreadLoader(long key) {
        this.key = key;
    }

    @Override
    public Boolean execute() {
        return deleteThread();
    }

    public Boolean deleteThread() {
        boolean updated = MessagingDatabase.getInstance().markItemSentOrDelivered(this.key);
        // Unread counts are recalculated only after a successful update, and only for the thread
        // whose native id is resolved from the item key.
        if (updated) {
            MessagingDatabase.getInstance().updateThreadUnreadCounts(Collections.singletonList(ContactDataAccess.getNativeIdForConversationItem(this.key)));
        }

        return updated;
    }
}
