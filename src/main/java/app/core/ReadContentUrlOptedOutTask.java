/*
 * Loads the content_url_opted_out flag and passes it to the callback in a Bundle under the same
 * key.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

final class ReadContentUrlOptedOutTask
        extends AdPrefs.PrefTask {


    final Context context;


    final AdPrefs.Callback callback;


    ReadContentUrlOptedOutTask(Context context,
                               AdPrefs.Callback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }


    @Override
    public void doInBackground() {
        SharedPreferences prefs = AdPrefs.getPrefs(context);
        Bundle outputs = new Bundle();
        // Defaults to true, unlike the location flag, so the value reads as opted out until
        // WriteContentUrlOptedOutTask stores false.
        outputs.putBoolean("content_url_opted_out",
                prefs.getBoolean("content_url_opted_out", true));
        if (callback != null) {
            callback.onLoaded(outputs);
        }
    }
}
