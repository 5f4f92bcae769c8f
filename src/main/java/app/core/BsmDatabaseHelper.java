/*
 * Builds the BSM tables in one pass and keeps each brand's unread_count current with triggers, so
 * readers never count messages themselves. The shared UPDATE statement recounts status 1 messages,
 * and every trigger appends a WHERE that limits it to the brands the changed row touches.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * Creates the bsm_db schema BsmDatabase queries: bsm_message, bsm_brand and bsm_info. A brand's
 * unread_count follows the number of its messages (thread_id = brand backend_id) in status 1.
 */
public class BsmDatabaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    /**
     * Without a WHERE clause this recounts every brand; each trigger below appends one, e.g.
     * inserting a status 1 message with thread_id "b" recounts only the brand whose backend_id is
     * "b".
     */
    private static final String UNREAD_COUNT_UPDATE = "UPDATE bsm_brand SET unread_count ="
            + " (SELECT COUNT(*) FROM bsm_message WHERE bsm_message.thread_id = bsm_brand.backend_id"
            + " AND bsm_message.status = 1)";

    public BsmDatabaseHelper(Context context) {
        super(context, "bsm_db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // backend_id is UNIQUE in each table, so inserting a second row with a stored backend_id
        // fails instead of duplicating it; a new message starts in status 1, unread.
        execSQL(db, "CREATE TABLE IF NOT EXISTS bsm_message ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "backend_id TEXT UNIQUE, "
                + "thread_id TEXT, "
                + "inbox_preview_text TEXT, "
                + "message TEXT, "
                + "media_url TEXT, "
                + "media_path TEXT, "
                + "media_click_url TEXT, "
                + "status INTEGER DEFAULT 1, "
                + "time_stamp INTEGER, "
                + "display_duration INTEGER DEFAULT 0, "
                + "expire_time_stamp INTEGER, "
                + "appboy_metadata TEXT)");
        execSQL(db, "CREATE TABLE IF NOT EXISTS bsm_brand ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "backend_id TEXT UNIQUE, "
                + "name TEXT, "
                + "picture_url TEXT, "
                + "picture_path TEXT, "
                + "time_stamp INTEGER, "
                + "unread_count INTEGER DEFAULT 0)");
        execSQL(db, "CREATE TABLE IF NOT EXISTS bsm_info ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "backend_id TEXT UNIQUE, "
                + "message TEXT, "
                + "cta_text TEXT, "
                + "cta_url TEXT, "
                + "priority INTEGER, "
                + "display_duration INTEGER DEFAULT 0, "
                + "time_stamp INTEGER, "
                + "expire_time_stamp INTEGER, "
                + "report_on_app_boy INTEGER DEFAULT 0)");
        // Lets the recount find a brand's messages by thread_id without scanning all of
        // bsm_message.
        execSQL(db, "CREATE INDEX IF NOT EXISTS bsm_message_thread_id ON bsm_message (thread_id)");

        execSQL(db, "CREATE TRIGGER IF NOT EXISTS bsm_message_unread_insert AFTER INSERT ON bsm_message"
                + " BEGIN " + UNREAD_COUNT_UPDATE + " WHERE backend_id = NEW.thread_id; END");
        // A message moved to another thread, or whose status changed, recounts both its old and
        // its new brand, so neither keeps a stale count.
        execSQL(db, "CREATE TRIGGER IF NOT EXISTS bsm_message_unread_update AFTER UPDATE OF status, thread_id ON bsm_message"
                + " BEGIN " + UNREAD_COUNT_UPDATE + " WHERE backend_id = NEW.thread_id OR backend_id = OLD.thread_id; END");
        execSQL(db, "CREATE TRIGGER IF NOT EXISTS bsm_message_unread_delete AFTER DELETE ON bsm_message"
                + " BEGIN " + UNREAD_COUNT_UPDATE + " WHERE backend_id = OLD.thread_id; END");
        // Counts messages stored before their brand arrived, since the message triggers found no
        // brand row to update at that time.
        execSQL(db, "CREATE TRIGGER IF NOT EXISTS bsm_brand_unread_insert AFTER INSERT ON bsm_brand"
                + " BEGIN " + UNREAD_COUNT_UPDATE + " WHERE _id = NEW._id; END");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    private static void execSQL(SQLiteDatabase db, String sql) {
        SQLiteInstrumentation.execSQL(db, sql);
    }
}
