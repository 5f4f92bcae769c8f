package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Keeps the history of the ads shown, in the ad_history table that the ad history screen reads.
 * The table holds at most the ad history limit set in the ad preferences; older rows go first.
 */
public class AdStorage {

    private static final String TABLE = AdHistoryDbHelper.TABLE_NAME;

    private static AdHistoryDbHelper helper;
    private static Context appContext;

    /**
     * Binds the storage to the application's database; a new application (as each Robolectric test makes) gets
     * its own.
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (helper == null || appContext != app) {
            appContext = app;
            helper = new AdHistoryDbHelper(app);
        }
    }

    private static SQLiteDatabase getDatabase(Context context) {
        init(context);
        return helper.getWritableDatabase();
    }

    private static void insert(SQLiteDatabase database, AdNetwork network, AdRequest request) {
        ContentValues values = new ContentValues();
        values.put("ad_provider", network.getType());
        values.put("ad_type", request.getAdType().getValue());
        values.put("time_stamp", System.currentTimeMillis());
        values.put("ad_url", request.getClickUrl());
        values.put("response", request.getBody());
        database.insert(TABLE, null, values);
        trim(database);
    }

    private static void trim(SQLiteDatabase database) {
        int limit = AdPreferences.getInstance().getAdHistoryLimit();
        database.delete(TABLE, "_id NOT IN (SELECT _id FROM " + TABLE + " ORDER BY _id DESC LIMIT ?)",
                new String[]{String.valueOf(limit)});
    }

    public static void recordAd(Context context, AdRequest request) {
        insert(getDatabase(context), request.getNetwork(), request);
    }

    public static void store(Context context, AdRequest request) {
        recordAd(context, request);
    }

    /**
     * Records a display of the ad under the given network.
     */
    public static void recordDisplay(AdNetwork network, AdRequest request) {
        insert(getDatabase(AdlibManager.getInstance().getConfig().getContext()), network, request);
    }

    /**
     * Removes the history rows of the request's ad.
     */
    public static void removeAd(Context context, AdRequest request) {
        getDatabase(context).delete(TABLE, "ad_provider = ? AND ad_type = ? AND ad_url IS ?",
                new String[]{request.getNetwork().getType(), request.getAdType().getValue(), request.getClickUrl()});
    }

    public static void discard(Context context, AdRequest request) {
        removeAd(context, request);
    }

    /**
     * How many ads of the given networks were recorded since the given time.
     */
    static int countShownSince(Context context, List<String> networks, long since) {
        if (networks.isEmpty()) {
            return 0;
        }
        StringBuilder where = new StringBuilder("time_stamp >= ? AND ad_provider IN (");
        String[] args = new String[networks.size() + 1];
        args[0] = String.valueOf(since);
        for (int i = 0; i < networks.size(); i++) {
            where.append(i == 0 ? "?" : ", ?");
            args[i + 1] = networks.get(i);
        }
        where.append(")");
        Cursor cursor = getDatabase(context).query(TABLE, new String[]{"_id"}, where.toString(), args,
                null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Notes a capture file in the newest history row of the network and ad type.
     */
    static void setMediaPath(Context context, String network, String adType, String mediaPath) {
        ContentValues values = new ContentValues();
        values.put("media_path", mediaPath);
        getDatabase(context).update(TABLE, values,
                "_id = (SELECT MAX(_id) FROM " + TABLE + " WHERE ad_provider = ? AND ad_type = ?)",
                new String[]{network, adType});
    }

    public static void cleanUp(Context context) {
        trim(getDatabase(context));
    }
}
