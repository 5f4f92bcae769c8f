/*
 * Maps each AdEntry to a row of the adlib database's "ad_entries" table through the SqliteTable
 * base. The value, type, extra and timestamp columns are declared once in COLUMNS and are written
 * and read back in that same order.
 */
package app.core;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The adlib database table of shown ads the network limits count: the ad type, the network, the
 * extra the ad came with, and when it was shown.
 */
class AdEntryTable extends SqliteTable<AdEntry> {

    /**
     * The order here sets the bind indexes 1 to 4 in bindValues and the cursor positions 0 to 3 in
     * fromCursor.
     */
    private static final TaggedList[] COLUMNS = {
            new TaggedList("value", "TEXT"),
            new TaggedList("type", "TEXT"),
            new TaggedList("extra", "TEXT"),
            new TaggedList("timestamp", "INTEGER")
    };

    @Override
    protected String getTableName() {
        return "ad_entries";
    }

    @Override
    protected TaggedList[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected String getWhereClause(AdEntry value) {
        // A row is picked by its timestamp alone, so entries with equal timestamps match the same
        // clause.
        return "timestamp = " + value.getTimestamp();
    }

    @Override
    protected SQLiteOpenHelper getHelper() {
        return AdlibDatabaseHelper.getInstance();
    }

    @Override
    protected void bindValues(AdEntry value, SQLiteStatement stmt) {
        DatabaseUtils.bindObjectToProgram(stmt, 1, value.getValue());
        DatabaseUtils.bindObjectToProgram(stmt, 2, value.getType());
        stmt.bindString(3, value.getExtra());
        stmt.bindLong(4, value.getTimestamp());
    }

    @Override
    protected AdEntry fromCursor(Cursor cursor) {
        // Columns are read by position, in the order of COLUMNS.
        return new AdEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3));
    }
}
