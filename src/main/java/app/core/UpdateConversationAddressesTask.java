package app.core;

/**
 * Stores the draft text and draft image path of a thread; true when the thread was updated.
 */
final class UpdateConversationAddressesTask implements Task<Boolean> {
    final long threadId;
    final String draft;
    final String imagePath;

    UpdateConversationAddressesTask(long threadId, String draft, String imagePath) {
        this.threadId = threadId;
        this.draft = draft;
        this.imagePath = imagePath;
    }

    @Override
    public Boolean execute() {
        return MessagingDatabase.getInstance().updateThreadDraft(threadId, draft, imagePath);
    }
}
