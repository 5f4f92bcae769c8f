package com.galvidex.voice.system;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.exceptions.SettingsParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.logging.Level;

/**
 * Keeps the voice stack's preferences: the audio settings last in force (server values and CPU
 * test results included), the user's own setting overrides with the flag that enables them, and
 * the mute state.
 */
public final class PTAPIPreferenceManager {

    private static final String PREFERENCES_NAME = "ptapi_preferences";
    private static final String KEY_AUDIO_SETTINGS = "audio_settings";
    private static final String KEY_OVERRIDE_SETTINGS = "override_settings";
    private static final String KEY_OVERRIDE_SERVER_SETTINGS = "override_server_settings";
    private static final String KEY_PREFERENCE_UPDATE_DONE_ONCE = "preference_update_done_once";
    private static final String KEY_MUTE_STATUS = "mute_status";

    private static PTAPIPreferenceManager sInstance;

    private final PTAPILoggerDecorator mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), PTAPIPreferenceManager.class.getSimpleName() + " : ");

    private PTAPIPreferenceManager() {
    }

    public static synchronized PTAPIPreferenceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PTAPIPreferenceManager();
        }
        return sInstance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasPreferenceUpdateBeenDoneOnce(Context context) {
        return prefs(context).getBoolean(KEY_PREFERENCE_UPDATE_DONE_ONCE, false);
    }

    public boolean shouldOverrideServerSettings(Context context) {
        return prefs(context).getBoolean(KEY_OVERRIDE_SERVER_SETTINGS, false);
    }

    public void setOverrideServerSettings(Context context, boolean override) {
        prefs(context).edit().putBoolean(KEY_OVERRIDE_SERVER_SETTINGS, override).apply();
    }

    /**
     * Stores one setting the user chose; it applies while overriding is enabled.
     */
    public void setOverrideSetting(Context context, String name, Object value) {
        putIntoJson(context, KEY_OVERRIDE_SETTINGS, name, value);
    }

    public String getOverrideSettings(Context context) {
        return prefs(context).getString(KEY_OVERRIDE_SETTINGS, "");
    }

    public boolean getMuteStatus(Context context) {
        return prefs(context).getBoolean(KEY_MUTE_STATUS, false);
    }

    public void updateMuteStatus(Context context, boolean muted) {
        prefs(context).edit().putBoolean(KEY_MUTE_STATUS, muted).apply();
    }

    /**
     * Applies the stored audio settings to the given settings and, when overriding is enabled,
     * the user's overrides on top of them.
     */
    public void updateSettingsFromPreferences(Context context, DeviceSettings settings, boolean isOverrideEnabled) throws SettingsParseException {
        settings.update(prefs(context).getString(KEY_AUDIO_SETTINGS, ""));
        if (isOverrideEnabled) {
            settings.update(prefs(context).getString(KEY_OVERRIDE_SETTINGS, ""));
        }
    }

    /**
     * Stores all the given settings as the ones in force.
     */
    public void updatePreferencesFromAudioSettings(Context context, DeviceSettings settings) throws SettingsParseException {
        prefs(context).edit()
                .putString(KEY_AUDIO_SETTINGS, settings.getAsJsonString(false))
                .putBoolean(KEY_PREFERENCE_UPDATE_DONE_ONCE, true)
                .apply();
    }

    /**
     * Stores the CPU test's verdict on the high-complexity codec.
     */
    public void updateDevicePreferencesFromAudioSettings(Context context, boolean useLowestCostCodec) {
        putIntoJson(context, KEY_AUDIO_SETTINGS, DeviceSettings.USE_LOWEST_COST_CODEC_FIELD_NAME, useLowestCostCodec);
    }

    /**
     * Stores the CPU test's verdict on echo cancellation and noise suppression; without them the
     * simple echo canceller is used and noise suppression is off.
     */
    public void updateAecNSDevicePreferencesFromAudioSettings(Context context, boolean isWebrtcAecAndNsRequired) {
        putIntoJson(context, KEY_AUDIO_SETTINGS, DeviceSettings.USE_NS_FIELD_NAME, isWebrtcAecAndNsRequired);
        if (!isWebrtcAecAndNsRequired) {
            putIntoJson(context, KEY_AUDIO_SETTINGS, DeviceSettings.GET_AEC_TYPE_FIELD_NAME, DeviceCompatibility.AEC_TYPE_SIMPLE);
        }
    }

    private void putIntoJson(Context context, String key, String name, Object value) {
        try {
            String stored = prefs(context).getString(key, "");
            JSONObject json = stored.length() == 0 ? new JSONObject() : new JSONObject(stored);
            json.put(name, value);
            prefs(context).edit().putString(key, json.toString()).apply();
        } catch (JSONException e) {
            mLogger.log(Level.WARNING, "Could not store " + name, e);
        }
    }
}
