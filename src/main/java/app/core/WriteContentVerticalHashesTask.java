/*
 * Stores the content_vertical_hashes string in the shared preferences file, replacing any earlier
 * value.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

final class WriteContentVerticalHashesTask
        extends AdPrefs.PrefTask {


    final Context context;


    final String contentVerticalHashes;


    WriteContentVerticalHashesTask(Context context, String contentVerticalHashes) {
        this.context = context;
        this.contentVerticalHashes = contentVerticalHashes;
    }


    @Override
    public void doInBackground() {
        SharedPreferences prefs = AdPrefs.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Passing null removes the key, because a null putString value acts as remove; apply then
        // writes to disk asynchronously.
        editor.putString("content_vertical_hashes", contentVerticalHashes);
        editor.apply();
    }
}
