package app.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * All stored error reports, each as a ConversationSummary: id is the timestamp, then error name,
 * error code (as the count), message, operation, parameters, body and version. Columns follow
 * Projections.ErrorLogProjection.ERROR_LOG_COLUMNS.
 */
final class GetAllListsTask implements Task<List<ConversationSummary>> {
    @Override
    public List<ConversationSummary> execute() {
        final List<ConversationSummary> reports = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getErrorReports();
            while (cursor != null && cursor.moveToNext()) {
                reports.add(GetLatestItemTask.readReport(cursor));
            }
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
        return reports;
    }
}
