package app.core;

/**
 * Removes the items copied from the device (methods 5 to 7) and the threads left without items, so
 * they are copied again.
 */
final class ClearCacheTask implements Task<Void> {
    @Override
    public Void execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        db.deleteConversationItemsByMethodRange();
        db.deleteThreadsWithoutItem();
        return null;
    }
}
