/*
 * Stores the use_https flag in the shared preferences file; apply queues the disk write, so the
 * task finishes before the value is persisted.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

final class SetHttpsFlagTask
        extends AdPrefs.PrefTask {


    final Context context;


    final boolean useHttps;


    SetHttpsFlagTask(Context context, boolean useHttps) {
        this.context = context;
        this.useHttps = useHttps;
    }


    @Override
    public void doInBackground() {
        SharedPreferences.Editor editor = AdPrefs.getPrefs(context).edit();
        editor.putBoolean("use_https", useHttps);
        editor.apply();
    }
}
