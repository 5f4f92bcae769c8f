/*
 * Gives static entry points for reading and writing ad-related values in one private
 * SharedPreferences file. Each load or save method builds a task object and returns the result of
 * its call(), cast to Future. The readers shown deliver their values as a Bundle to the Callback
 * from inside doInBackground, and the writers shown only edit and apply. All shown tasks open the
 * file through getPrefs, so a key written by one task is the same key its paired reader reads.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.concurrent.Future;

@Keep
public final class AdPrefs {


    // Preference task that has nothing to release on cancel.
    abstract static class PrefTask
            extends BackgroundTask {


        @Override
        public void onCancel() {
        }
    }


    /**
     * Receives the values a read task loaded; for the readers shown, the Bundle keys are the same
     * as the preference keys read.
     */
    public interface Callback {


        void onLoaded(Bundle outputs);
    }


    /**
     * Returns as soon as the task is submitted; the callback fires later with both settings
     * values, and with a null callback the read result is dropped.
     */
    public static Future loadAppSettings(Context context, Callback callback) {
        BackgroundTask task = new ReadAppSettingsTask(context, callback);
        // call() returns Object, so the cast is what exposes the Future; for the task classes
        // shown, that object is the Future from submit().
        return (Future) task.call();
    }


    public static Future loadAutoCollectLocation(Context context, Callback
            callback) {
        BackgroundTask task = new ReadAutoCollectLocationTask(context, callback);
        return (Future) task.call();
    }


    public static Future loadContentUrlHashes(Context context, Callback callback) {
        BackgroundTask task = new ReadContentUrlHashesTask(context,  callback);
        return (Future) task.call();
    }


    public static Future loadContentUrlOptedOut(Context context, Callback callback) {
        BackgroundTask task = new ReadContentUrlOptedOutTask(context, callback);

        return (Future) task.call();
    }


    public static Future loadHttpsFlag(Context context, Callback callback) {
        BackgroundTask task = new ReadHttpsFlagTask(context, callback);
        return (Future) task.call();
    }


    public static Future loadSettingsSnapshot(Context context, Callback callback) {

        BackgroundTask task = new ReadPrefTask(context, callback);
        return (Future) task.call();
    }


    public static Future loadWebviewCacheVersion(Context context, Callback callback) {
        BackgroundTask task = new ReadWebviewCacheVersionTask(context, callback);
        return (Future) task.call();
    }


    /**
     * Every shown task opens the same private "admob" file through here, so values written under
     * another name would not be read back.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("admob",
                Context.MODE_PRIVATE);
    }


    /**
     * Returns once the task is submitted; the values are written later, when the task runs.
     */
    public static Future saveAppSettings(Context context, String appSettings,
                                         long lastUpdateTimeMs) {
        BackgroundTask task = new WriteAppSettingsTask(context, appSettings,
                lastUpdateTimeMs);
        return (Future) task.call();
    }


    public static Future saveAutoCollectLocation(Context context, boolean autoCollectLocation) {
        BackgroundTask task = new WriteAutoCollectLocationTask(context, autoCollectLocation);
        return (Future) task.call();
    }


    public static Future saveContentUrlHashes(Context context, String contentUrlHashes) {
        BackgroundTask task = new WriteContentUrlHashesTask(context, contentUrlHashes);
        return (Future) task.call();
    }


    public static Future saveContentUrlOptedOut(Context context,
                                                boolean contentUrlOptedOut) {
        BackgroundTask task = new WriteContentUrlOptedOutTask(context, contentUrlOptedOut);
        return (Future) task.call();
    }


    public static Future saveContentVerticalHashes(Context context, String contentVerticalHashes) {
        BackgroundTask task = new WriteContentVerticalHashesTask(context, contentVerticalHashes);
        return (Future) task.call();
    }


    /**
     * Stored under use_https; ReadHttpsFlagTask reports true when nothing was ever saved.
     */
    public static Future saveHttpsFlag(Context context, boolean useHttps) {
        BackgroundTask task = new SetHttpsFlagTask(context,  useHttps);
        return (Future) task.call();
    }


    public static Future saveIntPreference(Context context, int value) {
        BackgroundTask task = new SaveIntPrefTask(context, value);
        return (Future) task.call();
    }


    public static Future saveLastBackgroundTime(Context context, long lastBackgroundTimeMs) {
        BackgroundTask task = new WriteBackgroundTimeTask(context, lastBackgroundTimeMs);
        return (Future) task.call();
    }
}
