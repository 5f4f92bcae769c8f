package app.core;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.galvidex.adlib.activities.AdsSupportScreen;

/**
 * Looks up the device's advertising id off the UI thread for the ad support screen, then closes
 * its loading dialog (1) and shows the id and the user agent the ad requests send.
 */
public class DeviceLookupTask extends AsyncTask<Void, Void, String> {
    final AdsSupportScreen screen;

    public DeviceLookupTask(AdsSupportScreen screen) {
        this.screen = screen;
    }

    @Override
    protected String doInBackground(Void... params) {
        return AdUtils.getAdvertisingId(screen);
    }

    @Override
    protected void onPostExecute(String advertisingId) {
        screen.removeDialog(1);
        if (screen.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(screen)
                .setTitle("Device")
                .setMessage("Advertising id: " + advertisingId + "\nUser agent: " + AdPreferences.getInstance().getUserAgent())
                .setPositiveButton(ResourceIds.StringIds.ok, null)
                .show();
    }
}
