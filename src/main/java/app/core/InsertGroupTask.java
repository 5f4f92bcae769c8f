package app.core;

/**
 * Stores an error report (see GetAllListsTask for how its fields map); returns the new row id, -1 on
 * failure.
 */
final class InsertGroupTask implements Task<Long> {
    final ConversationSummary report;

    InsertGroupTask(ConversationSummary report) {
        this.report = report;
    }

    @Override
    public Long execute() {
        return MessagingDatabase.getInstance().insertErrorReport(report.getId(), report.getTitle(), report.getUnreadCount(),
                report.getSubtitle(), report.getNote(), report.getDetail(), report.getCategory(), report.getSubcategory());
    }
}
