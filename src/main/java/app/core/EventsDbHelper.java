/*
 * Creates the events table on first open, one row per URL with its creation date, retry count and
 * sending times. On a version change the table is dropped and rebuilt, so any stored rows are
 * lost.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the tracking module's database, which holds the "events" table read and written by
 * {@link EventStorage}. Dates are epoch milliseconds.
 */
class EventsDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "melsadex_events.db";
    /**
     * Raising this number makes onUpgrade drop every stored event.
     */
    private static final int DATABASE_VERSION = 1;

    EventsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // maxSending has no default, so each insert must give it along with url and creationDate.
        db.execSQL("create table events ("
                + "_id integer primary key autoincrement, "
                + "url text not null, "
                + "creationDate integer not null, "
                + "retryCount integer not null default 0, "
                + "lastSending integer not null default 0, "
                + "nextSending integer not null default 0, "
                + "maxSending integer not null)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists events");
        onCreate(db);
    }
}
