/*
 * Loads the stored webview_cache_version integer and passes it to the callback in a Bundle under
 * the same key.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

final class ReadWebviewCacheVersionTask
        extends AdPrefs.PrefTask {


    final Context context;


    final AdPrefs.Callback callback;


    ReadWebviewCacheVersionTask(Context context,
                                AdPrefs.Callback callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    public void doInBackground() {
        SharedPreferences prefs = AdPrefs.getPrefs(context);
        Bundle outputs = new Bundle();
        // Returns 0 when the key is absent, which the caller cannot tell apart from a stored 0.
        outputs.putInt("webview_cache_version",
                prefs.getInt("webview_cache_version", 0));
        if (callback != null) {
            callback.onLoaded(outputs);
        }
    }
}
