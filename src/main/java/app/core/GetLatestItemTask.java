package app.core;

import android.database.Cursor;

/**
 * The oldest stored error report, or null when there is none.
 */
final class GetLatestItemTask implements Task<ConversationSummary> {
    @Override
    public ConversationSummary execute() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getOldestErrorReport();
            if (cursor != null && cursor.moveToFirst()) {
                return readReport(cursor);
            }
            return null;
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }

    /**
     * Column 0 is the row id, 1 the timestamp, 2 the error name, 3 the error code, 4 the message, 5
     * the operation, 6 the parameters, 7 the body and 8 the version.
     */
    static ConversationSummary readReport(Cursor cursor) {
        return new ConversationSummary(cursor.getLong(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4),
                cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8));
    }
}
