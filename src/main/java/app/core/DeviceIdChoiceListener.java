package app.core;

import android.content.DialogInterface;
import android.widget.Toast;

import com.galvidex.adlib.activities.AdsSupportScreen;

/**
 * The list of random device ids of the ad support screen: the picked id is used again.
 */
public class DeviceIdChoiceListener implements DialogInterface.OnClickListener {
    final AdsSupportScreen screen;

    public DeviceIdChoiceListener(AdsSupportScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String deviceId = AdSettings.getInstance().getRandomDeviceIds()[which];
        AdPreferences.getInstance().setSomeUserId(deviceId);
        Toast.makeText(screen, deviceId, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
