package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Reads the settings snapshot of the ad preferences: the time the app last went to the background, as
 * WriteBackgroundTimeTask saved it.
 */
final class ReadPrefTask
        extends AdPrefs.PrefTask {

    final Context context;
    final AdPrefs.Callback callback;

    ReadPrefTask(Context context,
                 AdPrefs.Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void doInBackground() {
        SharedPreferences prefs = AdPrefs.getPrefs(context);
        Bundle outputs = new Bundle();
        outputs.putLong("app_last_background_time_ms", prefs.getLong("app_last_background_time_ms", 0));
        if (callback != null) {
            callback.onLoaded(outputs);
        }
    }
}
