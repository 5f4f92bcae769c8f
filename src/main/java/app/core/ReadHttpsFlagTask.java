/*
 * Loads the use_https flag that SetHttpsFlagTask writes and delivers it to the callback in a
 * Bundle.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

final class ReadHttpsFlagTask
        extends AdPrefs.PrefTask {


    final Context context;


    final AdPrefs.Callback callback;


    ReadHttpsFlagTask(Context context,
                      AdPrefs.Callback callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    public void doInBackground() {
        SharedPreferences prefs = AdPrefs.getPrefs(context);
        Bundle outputs = new Bundle();
        // Defaults to true, so HTTPS is reported as on until false is explicitly saved.
        outputs.putBoolean("use_https", prefs.getBoolean("use_https", true));
        if (callback != null) {
            callback.onLoaded(outputs);
        }
    }
}
