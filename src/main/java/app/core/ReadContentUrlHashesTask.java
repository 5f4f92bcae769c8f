/*
 * Loads the content_url_hashes string written by WriteContentUrlHashesTask and delivers it to the
 * callback in a Bundle.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

final class ReadContentUrlHashesTask
        extends AdPrefs.PrefTask {


    final Context context;


    final AdPrefs.Callback callback;


    ReadContentUrlHashesTask(Context context,
                             AdPrefs.Callback callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    public void doInBackground() {
        SharedPreferences prefs = AdPrefs.getPrefs(context);
        Bundle outputs = new Bundle();
        // Returns an empty string when nothing is saved; with a null callback the read result is
        // simply discarded.
        outputs.putString("content_url_hashes",
                prefs.getString("content_url_hashes", ""));
        if (callback != null) {
            callback.onLoaded(outputs);
        }
    }
}
