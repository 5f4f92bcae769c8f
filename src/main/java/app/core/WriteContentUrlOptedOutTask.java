/*
 * Stores the content_url_opted_out flag that ReadContentUrlOptedOutTask loads with a default of
 * true.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

final class WriteContentUrlOptedOutTask
        extends AdPrefs.PrefTask {


    final Context context;


    final boolean optedOut;


    WriteContentUrlOptedOutTask(Context context, boolean optedOut) {
        this.context = context;
        this.optedOut = optedOut;
    }


    @Override
    public void doInBackground() {
        SharedPreferences prefs = AdPrefs.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Saving false is the only way the reader reports not opted out, since a missing key reads
        // as true.
        editor.putBoolean("content_url_opted_out", optedOut);
        editor.apply();
    }
}
