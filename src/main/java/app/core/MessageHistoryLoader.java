/*
 * Loads all conversation rows from ContactDataAccess.queryAll and returns an in-memory copy. In
 * rows whose text value splits into a valid phone address and a text, that value is rewritten. The
 * source cursor is closed once copied, so the returned cursor does not depend on it. readRow gives
 * each of the first 26 columns a fixed type by index, so queryAll's column order must match those
 * types.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Pair;

public class MessageHistoryLoader extends AsyncLoader {

    public MessageHistoryLoader(Context context) {
        super(context);
    }

    /**
     * Copies every row into an in-memory MatrixCursor with the same column names, so column 17 can
     * be rewritten before it is shown.
     */
    @Override
    public Cursor queryCursor() {

        Cursor groupedMessages = ContactDataAccess.queryAll();

        int count = groupedMessages.getColumnCount();
        // Names are copied in index order so the copy can be read by the same names and positions
        // as the source.
        String[] columnNames = new String[count];

        for (int i = 0; i < count; i++) {
            columnNames[i] = groupedMessages.getColumnName(i);
        }

        MatrixCursor resultCursor = new MatrixCursor(columnNames);
        // An empty result skips the loop and still returns an empty cursor with the full column
        // list.
        if (groupedMessages.moveToFirst()) {
            do {

                // readRow writes only indices 0 to 25. Any extra columns stay null in the copy.
                // With fewer than 26 columns, the writes past the array's end throw.
                Object[] row = readRow(groupedMessages, count);

                // column 17 may hold "address" + text; prefix it with the contact's display name
                Object messaageText = row[17];
                if (messaageText instanceof String) {

                    Pair<String, String> splitValue = AppConfig.ContentValuesHelper.splitValue((String) messaageText);
                    // A null split, a non-String value or an invalid address leaves the text
                    // exactly as read.
                    if (splitValue != null) {
                        String address = splitValue.first;
                        if (AppConfig.PhoneValidator.isValid(address)) {
                            final String addressNormalized = AppConfig.PhoneNumberFormatter.normalize(address);
                            final ContactAddressInfo info = ContactDataAccess.getContactByAddress(addressNormalized);
                            // A known contact gives its display name or address. An unknown
                            // address is formatted here and then goes through formatForDisplay a
                            // second time below.
                            String addressDisplayName = info != null ? info.getDisplayNameOrAddress() : AppConfig.DurationFormatter.formatForDisplay(address);
                            StringBuilder sb = new StringBuilder();
                            sb.append(AppConfig.DurationFormatter.formatForDisplay(addressDisplayName));
                            sb.append(": ").append(splitValue.second);
                            // For a split of ("+12345", "hi"), the value becomes the formatted
                            // name, then ": ", then "hi".
                            row[17] = sb.toString();
                        }
                    }
                }
                resultCursor.addRow(row);

            } while (groupedMessages.moveToNext());
        }
        // The source is closed only after every row has been copied, because readRow reads from it
        // row by row.
        groupedMessages.close();

        return resultCursor;
    }

    private Object[] readRow(Cursor cursor, int columnCount) {
        Object[] rowData = new Object[columnCount];
        rowData[0] = cursor.getLong(0);
        rowData[1] = cursor.getString(1);
        rowData[2] = cursor.getString(2);
        rowData[3] = cursor.getString(3);
        rowData[4] = cursor.getString(4);
        rowData[5] = cursor.getString(5);
        rowData[6] = cursor.getString(6);
        rowData[7] = cursor.getInt(7);
        rowData[8] = cursor.getInt(8);
        rowData[9] = cursor.getString(9);
        rowData[10] = cursor.getInt(10);
        rowData[11] = cursor.getInt(11);
        rowData[12] = cursor.getString(12);
        rowData[13] = cursor.getInt(13);
        rowData[14] = cursor.getLong(14);
        rowData[15] = cursor.getInt(15);
        rowData[16] = cursor.getInt(16);
        rowData[17] = cursor.getString(17);
        rowData[18] = cursor.getString(18);
        rowData[19] = cursor.getInt(19);
        rowData[20] = cursor.getInt(20);
        rowData[21] = cursor.getInt(21);
        rowData[22] = cursor.getLong(22);
        rowData[23] = cursor.getString(23);
        rowData[24] = cursor.getLong(24);
        rowData[25] = cursor.getLong(25);

        return rowData;
    }

    @Override
    public Object loadInBackground() {
        return queryCursor();
    }
}
