package app.core;

/**
 * Deletes the app's own conversation items (methods 1 to 4 and 8) and the threads left without
 * items.
 */
final class DeleteAllItemsTask implements Task<Void> {
    @Override
    public Void execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        db.deleteConversationItemsByMethods();
        db.deleteThreadsWithoutItem();
        return null;
    }
}
