/*
 * Each run queries the settings server with 10-second connect and read timeouts and parses the
 * answer as a JSON object. When the answer reports success, the task merges it into the shared
 * DeviceSettings, stores the full settings through PTAPIPreferenceManager and appends them to the
 * SIP log. Any exception along the way, whether from the network, parsing or the settings, is
 * caught and logged as a warning. The task runs on whatever thread executes it.
 */
package com.galvidex.voice.system;

import android.content.Context;

import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;

import org.json.JSONObject;

import java.util.logging.Level;

/**
 * Asks the settings server for this device's setting overrides, merges the answer into the
 * device settings and stores them as the ones in force.
 */
public class SettingsServerQueryTask implements Runnable {

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 10000;
    private static final String SETTING_SERVER_SUCCESS = "success";

    private final PTAPILoggerDecorator mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), SettingsServerQueryTask.class.getSimpleName() + " : ");
    private final SIPLogger mSipLogger;
    private final String mUrl;
    private final String mDeviceType;
    private final String mDeviceSettingsOverride;
    /**
     * Shared with the caller and changed in place by the merge, so the new values are visible
     * through this object even before they are stored.
     */
    private final DeviceSettings mDeviceSettings;
    private final Context mContext;
    /**
     * Only changes the log text, which says "first" or "scheduled".
     */
    private final boolean mPreferenceUpdateDoneOnce;
    private final String mXInstallId;

    public SettingsServerQueryTask(SIPLogger sipLogger, String url, String deviceType, String deviceSettingsOverride,
                                   DeviceSettings deviceSettings, Context context, boolean preferenceUpdateDoneOnce,
                                   String xInstallId) {
        mSipLogger = sipLogger;
        mUrl = url;
        mDeviceType = deviceType;
        mDeviceSettingsOverride = deviceSettingsOverride;
        mDeviceSettings = deviceSettings;
        mContext = context;
        mPreferenceUpdateDoneOnce = preferenceUpdateDoneOnce;
        mXInstallId = xInstallId;
    }

    @Override
    public void run() {
        try {
            final String result = new QuerySettingsServer(mUrl, mDeviceType, mDeviceSettingsOverride,
                    CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS, mXInstallId).performQuery();
            final JSONObject json = new JSONObject(result);
            // Uses the "success" flag when the answer has one, and otherwise checks whether the
            // result key exists. So {"success":false} skips the update even when a result is
            // present, and an answer without "success" that has the result key is applied.
            if (json.optBoolean(SETTING_SERVER_SUCCESS, json.has(DeviceSettings.SETTING_SERVER_RESULT))) {
                mDeviceSettings.updateFromSettingsServer(json);
                // Stored after the merge, so the saved audio settings include the server values;
                // this also marks the first update as done.
                PTAPIPreferenceManager.getInstance(mContext).updatePreferencesFromAudioSettings(mContext, mDeviceSettings);
                mSipLogger.writeLogAsync("Settings from server (" + (mPreferenceUpdateDoneOnce ? "scheduled" : "first") + "): "
                        + mDeviceSettings.getAsJsonString(true) + "\n");
            }
        } catch (Exception e) {
            // Catching Exception broadly keeps any failure from escaping run and ending the
            // executing thread's task with an exception.
            mLogger.log(Level.WARNING, "Settings query failed: " + mUrl, e);
        }
    }
}
