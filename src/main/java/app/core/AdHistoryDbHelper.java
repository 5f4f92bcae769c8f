/*
 * Creates the ad history SQLite database through the platform's SQLiteOpenHelper. When the
 * database file is first created, onCreate builds a single table. The table has an auto-increment
 * id, required provider and type text columns, an integer timestamp, and optional media path, ad
 * URL and response text. The SQL is assembled from the column constants at the bottom and run
 * through the instrumentation wrapper.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class AdHistoryDbHelper extends SQLiteOpenHelper
{
    public AdHistoryDbHelper(Context context)
    {
        // The name and version are handed to SQLiteOpenHelper. Raising DB_VERSION above the
        // version stored in an existing file makes the helper call onUpgrade.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {

    }

    private void createTable(SQLiteDatabase database)
    {
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS makes the statement harmless if it runs against a database that already
        // has the table.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
        sb.append(" (").append(ID);
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, so each history row's _id
        // only grows.
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        // ad_provider and ad_type are NOT NULL, so an insert missing either one fails, while the
        // other columns accept null.
        sb.append(", ").append(AD_PROVIDER).append(" TEXT NOT NULL");
        sb.append(", ").append(AD_TYPE).append(" TEXT NOT NULL");
        sb.append(", ").append(TIME_STAMP).append(" INTEGER");
        sb.append(", ").append(MEDIA_PATH).append(" TEXT");
        sb.append(", ").append(AD_URL).append(" TEXT");
        sb.append(", ").append(RESPONSE).append(" TEXT");
        sb.append(")");

        String sql = sb.toString();
        if (database instanceof android.database.sqlite.SQLiteDatabase)
            SQLiteInstrumentation.execSQL(database, sql);
        else
            database.execSQL(sql);
    }

    /**
     * Columns of Table
     */
    private static final String ID = "_id";
    private static final String AD_PROVIDER = "ad_provider";
    private static final String AD_TYPE = "ad_type";
    private static final String TIME_STAMP = "time_stamp";
    private static final String MEDIA_PATH = "media_path";
    private static final String AD_URL = "ad_url";
    private static final String RESPONSE = "response";

    /**
     * The table name is public so that code outside the helper can address the table, while the
     * column names stay private.
     */
    public static final String TABLE_NAME = "ad_history";

    private static final String DB_NAME = "ad_history_db";
    private static final int DB_VERSION = 1;

}
