package app.core;

import android.database.Cursor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

/**
 * A LoggingCursorWrapper that also logs the query it came from, tagged with the caller's message,
 * and can write its rows to its log writer.
 */
public class LoggingCursor extends LoggingCursorWrapper {

    final String message;
    final StringWriter logBuffer = new StringWriter();
    final PrintWriter logWriter = new PrintWriter(logBuffer);

    public LoggingCursor(BaseDatabase<?> database, Cursor cursor, String message) {
        super(database, cursor);
        this.message = message;
        AppLogger.getInstance().log(Level.FINE, message + ": " + getCount() + " rows");
    }

    /**
     * Writes every row of the cursor to its log writer and logs the text; the cursor's position is
     * kept.
     */
    public static void logContents(LoggingCursor cursor) {
        int position = cursor.getPosition();
        String[] columns = cursor.getColumnNames();
        cursor.logWriter.println(cursor.message);
        if (cursor.moveToFirst()) {
            do {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    if (i > 0) {
                        row.append(", ");
                    }
                    row.append(columns[i]).append('=');
                    row.append(cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? "<blob>" : cursor.getString(i));
                }
                cursor.logWriter.println(row);
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(position);
        cursor.logWriter.flush();
        AppLogger.getInstance().log(Level.FINE, cursor.logBuffer.toString());
        cursor.logBuffer.getBuffer().setLength(0);
    }
}
