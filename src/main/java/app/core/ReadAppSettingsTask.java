/*
 * Reads the stored app settings JSON and its last-update time from the shared preferences file and
 * passes both to the callback in one Bundle.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

final class ReadAppSettingsTask
        extends AdPrefs.PrefTask {


    final Context context;


    final AdPrefs.Callback callback;


    ReadAppSettingsTask(Context context,
                        AdPrefs.Callback callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    public void doInBackground() {
        SharedPreferences prefs = AdPrefs.getPrefs(context);
        Bundle outputs = new Bundle();
        // Missing values come back as an empty string and 0, so by these values alone a caller
        // cannot tell never-saved from saved-empty.
        outputs.putString("app_settings_json",
                prefs.getString("app_settings_json", ""));
        outputs.putLong("app_settings_last_update_ms",
                prefs.getLong("app_settings_last_update_ms", 0));
        if (callback != null) {
            callback.onLoaded(outputs);
        }
    }
}
