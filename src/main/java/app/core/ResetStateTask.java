package app.core;

/**
 * Clears what the server said about every contact address, so all of them are posted again.
 */
final class ResetStateTask implements Task<Void> {
    @Override
    public Void execute() {
        MessagingDatabase.getInstance().resetServerContactState();
        return null;
    }
}
