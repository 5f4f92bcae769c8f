package app.core;

import android.widget.CompoundButton;

import com.galvidex.textfree.call.activities.Logs;
import com.galvidex.textfree.call.app.TFApplication;

/**
 * Turns logging of one ad library log area on or off from its checkbox on the Logs screen.
 */
public class LogAreaCheckListener implements CompoundButton.OnCheckedChangeListener {
    final Logs logs;
    final AdlibLogger.LogArea logArea;

    public LogAreaCheckListener(Logs logs, AdlibLogger.LogArea logArea) {
        this.logs = logs;
        this.logArea = logArea;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        TFApplication.getTFApplication().getPreferencesStore().setLogAreaEnabled(logArea, isChecked);
    }
}
