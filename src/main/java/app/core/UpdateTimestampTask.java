package app.core;

/**
 * Removes the error reports stored before the given timestamp.
 */
final class UpdateTimestampTask implements Task<Void> {
    final long timestamp;

    UpdateTimestampTask(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public Void execute() {
        MessagingDatabase.getInstance().deleteErrorReportsBefore(timestamp);
        return null;
    }
}
