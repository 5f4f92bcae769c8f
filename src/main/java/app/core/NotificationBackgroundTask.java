package app.core;

import android.os.AsyncTask;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFApplication;

/**
 * Started whenever unread events are about to be notified: records off the main thread whether the user has
 * turned the app's notifications off in the system settings.
 */
public class NotificationBackgroundTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        Preferences.Notifications.setDisabledByUser(
                !AppServices.notificationChecker.areNotificationsEnabled(TFApplication.getTFApplication().getApplicationContext()));
        return null;
    }
}
