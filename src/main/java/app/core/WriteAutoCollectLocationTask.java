/*
 * Stores the auto_collect_location flag that ReadAutoCollectLocationTask reads, which otherwise
 * defaults to false.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

final class WriteAutoCollectLocationTask
        extends AdPrefs.PrefTask {


    final Context context;


    final boolean enabled;


    WriteAutoCollectLocationTask(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
    }


    @Override
    public void doInBackground() {
        SharedPreferences prefs = AdPrefs.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("auto_collect_location", enabled);
        // apply updates memory at once and writes to disk later, so the task finishes before the
        // value is persisted.
        editor.apply();
    }
}
