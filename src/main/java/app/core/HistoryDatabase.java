package app.core;

import android.content.Context;
import android.database.Cursor;

import java.io.Closeable;

/**
 * The ad history table as the ad history screen reads it: every row, newest first, in the
 * columns _id, ad_provider, ad_type, time_stamp, media_path, ad_url, response. open() and close()
 * take and give back a reference; a returned cursor holds its own until it is closed.
 */
public class HistoryDatabase extends ManagedDatabase<HistoryDatabase> implements Closeable {

    private static HistoryDatabase instance;

    private HistoryDatabase(Context context) {
        super(AdHistoryDbHelper.TABLE_NAME, new AdHistoryDbHelper(context));
    }

    public static synchronized HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public Cursor queryAll() {
        return new CloseAwareCursor(this, database.query(AdHistoryDbHelper.TABLE_NAME,
                new String[]{"_id", "ad_provider", "ad_type", "time_stamp", "media_path", "ad_url", "response"},
                null, null, null, null, "_id DESC"));
    }

    @Override
    public void close() {
        release();
    }
}
