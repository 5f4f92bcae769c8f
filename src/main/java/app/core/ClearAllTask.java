package app.core;

/**
 * Removes the contact addresses left without a device contact: the stale email addresses and the
 * unlinked addresses no thread uses.
 */
final class ClearAllTask implements Task<Void> {
    @Override
    public Void execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        db.deleteStaleContactAddresses();
        db.deleteOrphanContactAddresses();
        return null;
    }
}
