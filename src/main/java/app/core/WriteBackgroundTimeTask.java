/*
 * Records the given millisecond value under app_last_background_time_ms, overwriting any earlier
 * one.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

final class WriteBackgroundTimeTask
        extends AdPrefs.PrefTask {


    final Context context;


    final long timeMs;


    WriteBackgroundTimeTask(Context context, long timeMs) {
        this.context = context;
        this.timeMs = timeMs;
    }


    @Override
    public void doInBackground() {
        SharedPreferences prefs = AdPrefs.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The value is stored as given; no clock is read here, so the caller must supply the time.
        editor.putLong("app_last_background_time_ms", timeMs);
        editor.apply();
    }
}
