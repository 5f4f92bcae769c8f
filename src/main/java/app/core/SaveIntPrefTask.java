package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves the int preference of the ad preferences: the webview cache version, which
 * ReadWebviewCacheVersionTask reads back.
 */
final class SaveIntPrefTask
        extends AdPrefs.PrefTask {

    final Context context;
    final int value;

    SaveIntPrefTask(Context context, int value) {
        this.context = context;
        this.value = value;
    }

    @Override
    public void doInBackground() {
        SharedPreferences.Editor editor = AdPrefs.getPrefs(context).edit();
        editor.putInt("webview_cache_version", value);
        editor.apply();
    }
}
