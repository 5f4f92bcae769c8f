/*
 * Stores each AdResponseItem as one row of the ad_responses table by filling the hooks SqliteTable
 * calls: table name, column list, a where clause for one item, statement binding and cursor
 * reading. The position of each entry in COLUMNS fixes both the 1-based bind slot and the 0-based
 * cursor index.
 */
package app.core;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The adlib database table of ads the app's ad server returned (the default banner and rect
 * ads), one row per ad with its image bytes.
 */
class AdResponseTable extends SqliteTable<AdResponseItem> {

    /**
     * Order matters: image is slot 8 in bindValues and index 7 in fromCursor, so inserting a
     * column means shifting both.
     */
    private static final TaggedList[] COLUMNS = {
            new TaggedList("placement", "TEXT"),
            new TaggedList("ad_id", "TEXT"),
            new TaggedList("requested_ad_id", "TEXT"),
            new TaggedList("type", "TEXT"),
            new TaggedList("source", "TEXT"),
            new TaggedList("ad_url", "TEXT"),
            new TaggedList("image_url", "TEXT"),
            new TaggedList("image", "BLOB"),
            new TaggedList("cached_time", "INTEGER")
    };

    @Override
    protected String getTableName() {
        return "ad_responses";
    }

    @Override
    protected TaggedList[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected String getWhereClause(AdResponseItem value) {
        // Rows are matched by placement; String.valueOf turns a null placement into the text
        // 'null', which matches no SQL NULL.
        return "placement = " + DatabaseUtils.sqlEscapeString(String.valueOf(value.getPlacement()));
    }

    @Override
    protected SQLiteOpenHelper getHelper() {
        return AdlibDatabaseHelper.getInstance();
    }

    @Override
    protected void bindValues(AdResponseItem value, SQLiteStatement stmt) {
        DatabaseUtils.bindObjectToProgram(stmt, 1, value.getPlacement());
        DatabaseUtils.bindObjectToProgram(stmt, 2, value.getAdId());
        DatabaseUtils.bindObjectToProgram(stmt, 3, value.getId());
        DatabaseUtils.bindObjectToProgram(stmt, 4, value.getType());
        DatabaseUtils.bindObjectToProgram(stmt, 5, value.getSource());
        DatabaseUtils.bindObjectToProgram(stmt, 6, value.getAdUrl());
        // getImage() must be non-null here, as isValid() requires; the image is stored both as its
        // url and as JPEG bytes.
        DatabaseUtils.bindObjectToProgram(stmt, 7, value.getImage().getUrl());
        stmt.bindBlob(8, value.getImage().toJpegBytes());
        stmt.bindLong(9, value.getCachedTime());
    }

    @Override
    protected AdResponseItem fromCursor(Cursor cursor) {
        ImageRequest image = new ImageRequest(cursor.getString(6), cursor.getBlob(7));
        // The three-argument constructor keeps the stored cached time, so an ad's age survives a
        // reload.
        AdResponseItem item = new AdResponseItem(cursor.getString(5), image, cursor.getLong(8));
        item.setPlacement(cursor.getString(0));
        item.setAdId(cursor.getString(1));
        item.setRequestedAdId(cursor.getString(2));
        item.setType(cursor.getString(3));
        item.setSource(cursor.getString(4));
        return item;
    }
}
