/*
 * Loads the auto_collect_location flag and hands it to the callback in a Bundle under the same
 * key.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

final class ReadAutoCollectLocationTask
        extends AdPrefs.PrefTask {


    final Context context;


    final AdPrefs.Callback callback;


    ReadAutoCollectLocationTask(Context context,
                         AdPrefs.Callback callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    public void doInBackground() {
        SharedPreferences prefs = AdPrefs.getPrefs(context);
        Bundle outputs = new Bundle();
        // Defaults to false when never saved, so the flag reads false until
        // WriteAutoCollectLocationTask stores true.
        outputs.putBoolean("auto_collect_location",
                prefs.getBoolean("auto_collect_location", false));
        if (callback != null) {
            callback.onLoaded(outputs);
        }
    }
}
