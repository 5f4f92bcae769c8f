package app.core;

/**
 * Removes the error reports stamped at or before the given timestamp (the newest one sent).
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
