package app.core;

import android.net.Uri;
import android.util.Pair;

import com.galvidex.textfree.call.fragments.SettingsFragment;

/**
 * The call fragment.super binds the outer SettingsFragment instance. The result pair is passed to
 * saveUserRingtone.
 */
public class SaveRingtoneTask extends SettingsFragment.RingtoneTask {
    final SettingsFragment fragment;

    public SaveRingtoneTask(SettingsFragment fragment, Uri contentUri, int ringtoneType) {
        fragment.super(contentUri, ringtoneType);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(Object result) {
        saveRingtone((Pair) result);
    }

    protected void saveRingtone(Pair<RingtoneChoice, String> results) {
        fragment.saveUserRingtone(results);
    }
}
