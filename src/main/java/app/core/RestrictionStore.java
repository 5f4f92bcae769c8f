/*
 * save reads the whole JSON array string kept under "records", appends the new record as one
 * object, and writes the array back. The next save builds on that stored text.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the requests turned away by the background restriction, in the order they were turned
 * away, in the "background_restrictions" preferences.
 */
public class RestrictionStore {

    private static final String PREFERENCES_NAME = "background_restrictions";
    private static final String KEY_RECORDS = "records";

    /**
     * The method is synchronized on the class, so two saves cannot read the same old array and
     * overwrite each other's entry.
     */
    public static synchronized void save(RestrictionRecord record, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        try {
            // A missing key starts an empty array. Stored text that is not a JSON array throws, so
            // the record is only logged and the old value stays.
            JSONArray records = new JSONArray(preferences.getString(KEY_RECORDS, "[]"));
            JSONObject entry = new JSONObject();
            entry.put("identifier", record.getIdentifier());
            entry.put("metaData", record.getMetaData());
            entry.put("timestamp", record.getTimestamp());
            entry.put("restrictionName", record.getRestrictionName());
            records.put(entry);
            preferences.edit().putString(KEY_RECORDS, records.toString()).apply();
        } catch (JSONException e) {
            AppLogger.getInstance().info("RestrictionStore: cannot save record: " + e.getMessage());
        }
    }
}
