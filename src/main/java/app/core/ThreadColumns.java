package app.core;

import android.database.Cursor;

/**
 * Copies rows of the group member cursors (the contact detail columns plus the group display name)
 * into MatrixCursor rows.
 */
public final class ThreadColumns {

    /**
     * Reads the current row without moving the cursor, one value per column, each with the type
     * the cursor reports for it (NULL stays null).
     */
    public static Object[] toRow(Cursor cursor) {
        final Object[] row = new Object[cursor.getColumnCount()];
        for (int i = 0; i < row.length; i++) {
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    row[i] = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row[i] = cursor.getDouble(i);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    row[i] = cursor.getString(i);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    row[i] = cursor.getBlob(i);
                    break;
                default:
                    row[i] = null;
            }
        }
        return row;
    }

    private ThreadColumns() {
    }
}
