/*
 * Stores the content_url_hashes string that ReadContentUrlHashesTask loads, replacing any earlier
 * value.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

final class WriteContentUrlHashesTask
        extends AdPrefs.PrefTask {


    final Context context;


    final String contentUrlHashes;


    WriteContentUrlHashesTask(Context context, String contentUrlHashes) {
        this.context = context;
        this.contentUrlHashes = contentUrlHashes;
    }


    @Override
    public void doInBackground() {
        SharedPreferences prefs = AdPrefs.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // A null string removes the key through putString, after which the reader sees its
        // empty-string default.
        editor.putString("content_url_hashes", contentUrlHashes);
        editor.apply();
    }
}
