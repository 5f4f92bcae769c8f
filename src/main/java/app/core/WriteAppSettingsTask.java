/*
 * Saves the app settings JSON and its last-update time together through one editor, the same pair
 * ReadAppSettingsTask reads back.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

final class WriteAppSettingsTask
        extends AdPrefs.PrefTask {


    final Context context;


    final String json;


    final long lastUpdateMs;


    WriteAppSettingsTask(Context context,
                         String json,
                         long lastUpdateMs) {
        this.context = context;
        this.json = json;
        this.lastUpdateMs = lastUpdateMs;
    }


    @Override
    public void doInBackground() {
        SharedPreferences prefs = AdPrefs.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app_settings_json", json);
        editor.putLong("app_settings_last_update_ms",
                lastUpdateMs);
        // Both keys are applied in a single apply, so a reader never sees new JSON paired with an
        // old timestamp.
        editor.apply();
    }
}
