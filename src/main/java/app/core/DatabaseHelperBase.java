package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * SQLiteOpenHelper with the schema steps the messaging database's upgrades share.
 */
public abstract class DatabaseHelperBase extends SQLiteOpenHelper {

    protected DatabaseHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Adds the column unless the table already has it, so a step applied twice does not fail.
     * Table, column and type are fixed identifiers written into the SQL text.
     */
    protected void addColumn(SQLiteDatabase db, String table, String column, String type) {
        if (!DbUtils.columnExists(db, table, column)) {
            final String sql = "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type;
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                SQLiteInstrumentation.execSQL(db, sql);
            }
        }
    }
}
