/*
 * Schedules broadcast alarms through AlarmManager and records each one as JSON in the private
 * "alarm_preferences" store, keyed by its action, so alarms can be rebuilt later. Every public
 * scheduling method ends in buildAndSchedule, which packs the arguments into an AlarmConfig and
 * passes it to scheduleBroadcast. That method saves the config before registering a
 * package-restricted broadcast PendingIntent. rescheduleClearedAlarms walks the saved actions and
 * schedules again only those the system no longer holds. cancelAlarm drops the saved entry of a
 * one-shot alarm.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/**
 * Alarm scheduler that persists scheduled broadcast alarms, so that cleared alarms can be rescheduled.
 */
public class AlarmScheduler {

    /**
     * Uses type 0, which is AlarmManager.RTC_WAKEUP, with request code 0 and no flags; an interval
     * of 0 gives a one-shot alarm.
     */
    public static void scheduleAlarm(Context context, String action, long triggerAtMillis, long intervalMillis) {
        scheduleAlarmWithType(context, action, 0, triggerAtMillis, intervalMillis);
    }

    /**
     * Always a one-shot RTC_WAKEUP alarm with request code 0; the extras are saved with it, but
     * after rescheduling their values come back as strings.
     */
    public static void scheduleAlarmWithExtras(Context context, String action, Bundle extras, long triggerAtMillis,
                                               int flags) {
        buildAndSchedule(context, action, extras, 0, triggerAtMillis, 0, 0, flags);
    }

    public static void scheduleAlarmWithType(Context context, String action, int type, long triggerAtMillis,
                                             long intervalMillis) {
        scheduleAlarmWithRequestCode(context, action, type, triggerAtMillis, intervalMillis, 0);
    }

    public static void scheduleAlarmWithRequestCode(Context context, String action, int type, long triggerAtMillis,
                                                    long intervalMillis, int requestCode) {
        scheduleAlarmWithFlags(context, action, type, triggerAtMillis, intervalMillis, requestCode, 0);
    }

    /**
     * flags go unchanged to PendingIntent.getBroadcast.
     */
    public static void scheduleAlarmWithFlags(Context context, String action, int type, long triggerAtMillis,
                                              long intervalMillis, int requestCode, int flags) {
        buildAndSchedule(context, action, null, type, triggerAtMillis, intervalMillis, requestCode, flags);
    }

    /**
     * The only entry point that takes both extras and a full configuration; the shorter methods
     * fill in defaults and call it.
     */
    public static void buildAndSchedule(Context context, String action, Bundle extras, int type, long triggerAtMillis,
                                        long intervalMillis, int requestCode, int flags) {
        AlarmConfig config = new AlarmConfig(extras, triggerAtMillis, intervalMillis, type, flags, requestCode);
        scheduleBroadcast(context, action, config);
    }

    private static void scheduleBroadcast(Context context, String action, AlarmConfig config) {
        // The application context is used for the preferences, the alarm service and the
        // PendingIntent, so nothing is tied to the caller's own context.
        Context appContext = context.getApplicationContext();
        // Saving comes first, so the entry exists even if registering the alarm throws. There is
        // one entry per action, so scheduling the same action again overwrites the earlier saved
        // config.
        saveAlarm(appContext, action, config);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action);
        // Restricting the intent to this package limits delivery to this app's receivers.
        intent.setPackage(appContext.getPackageName());
        if (config.getExtras() != null) {
            intent.putExtras(config.getExtras());
        }
        // The system matches PendingIntents on action, package and request code while ignoring
        // extras, so a second alarm with the same action and request code replaces the first one
        // in AlarmManager.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, config.getRequestCode(), intent,
                                                                 config.getFlags());
        // Exactly 0 selects a one-shot alarm; any other value, such as 3600000, repeats at that
        // period starting from triggerAtMillis.
        if (config.getIntervalMillis() == 0) {
            alarmManager.set(config.getType(), config.getTriggerAtMillis(), pendingIntent);
        } else {
            alarmManager
                    .setRepeating(config.getType(), config.getTriggerAtMillis(), config.getIntervalMillis(),
                                  pendingIntent);
        }
    }

    @SuppressLint("CommitPrefEdits")
    private static void saveAlarm(Context context, String action, AlarmConfig alarmConfig) {
        SharedPreferences.Editor editor =
            context.getSharedPreferences("alarm_preferences", Context.MODE_PRIVATE).edit();
        // The stored value is the JSON text produced by AlarmConfig.toString.
        editor.putString(action, alarmConfig.toString());
        AdUtils.applyEditor(editor);
    }

    @SuppressLint("CommitPrefEdits")
    public static void cancelAlarm(Context context, String action) {
        SharedPreferences preferences =
            context.getSharedPreferences("alarm_preferences", Context.MODE_PRIVATE);

        AlarmConfig alarmConfig = loadAlarm(preferences, action);

        if (alarmConfig == null || alarmConfig.getIntervalMillis() != 0) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(action);
        AdUtils.applyEditor(editor);
    }

    public static void rescheduleClearedAlarms(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences =
            appContext.getSharedPreferences("alarm_preferences", Context.MODE_PRIVATE);

        // Every key in the store is an action written by saveAlarm, so each persisted alarm is
        // visited once.
        Set<String> actions = preferences.getAll().keySet();
        for (String action : actions) {
            AlarmConfig alarmConfig = loadAlarm(preferences, action);
            Intent intent = new Intent(action);
            intent.setPackage(appContext.getPackageName());
            // FLAG_NO_CREATE returns an existing matching PendingIntent, or null without creating
            // one. The probe carries no extras because extras play no part in the match.
            PendingIntent pendingIntent =
                PendingIntent.getBroadcast(appContext.getApplicationContext(), alarmConfig.getRequestCode(), intent,
                                           PendingIntent.FLAG_NO_CREATE);
            // Null means the system no longer holds the alarm, for example after a device reboot.
            // The alarm is registered again with its saved trigger time and interval, and
            // scheduleBroadcast saves it again.
            if (pendingIntent == null) {
                AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "Rescheduling cleared alarm with action: " + action
                    + " triggerAtMillis: " + alarmConfig.getTriggerAtMillis()
                    + " intervalMillis: " + alarmConfig.getIntervalMillis());
                scheduleBroadcast(appContext, action, alarmConfig);
            }
        }
    }

    private static AlarmConfig loadAlarm(SharedPreferences preferences, String action) {
        // An action with no stored value yields null here.
        String serializedAlarm = preferences.getString(action, null);
        Preconditions2
            .check(BuildFlags.debugBuild && !TextUtils.isEmpty(serializedAlarm), "The value should not be empty");

        AlarmConfig alarmConfig = null;

        // A JSON or null-pointer failure while parsing is printed and leaves the result null.
        try {
            alarmConfig = AlarmConfig.fromJson(serializedAlarm);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Preconditions2.check(BuildFlags.debugBuild && alarmConfig != null, "Alarm should be not null");
        return alarmConfig;
    }

    /**
     * The persisted form of one alarm: AlarmManager type, trigger time, repeat interval,
     * PendingIntent flags, request code and optional extras.
     */
    private static class AlarmConfig {

        private int type;
        private long triggerAtMillis;
        private long intervalMillis;
        private int flags;
        private int requestCode;
        private Bundle extras;

        /**
         * Used by fromJson, which then fills every field through the setters.
         */
        public AlarmConfig() {
        }

        public AlarmConfig(Bundle extras, long triggerAtMillis, long intervalMillis, int type, int flags,
                           int requestCode) {
            this.extras = extras;
            this.triggerAtMillis = triggerAtMillis;
            this.intervalMillis = intervalMillis;
            this.type = type;
            this.requestCode = requestCode;
            this.flags = flags;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getTriggerAtMillis() {
            return triggerAtMillis;
        }

        public void setTriggerAtMillis(long triggerAtMillis) {
            this.triggerAtMillis = triggerAtMillis;
        }

        public long getIntervalMillis() {
            return intervalMillis;
        }

        public void setIntervalMillis(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        public int getFlags() {
            return flags;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        public Bundle getExtras() {
            return extras;
        }

        public void setExtras(Bundle extras) {
            this.extras = extras;
        }

        @Override
        public String toString() {
            // Writes the five numeric fields. When extras exist, it also writes a data object and
            // a data_keys array that lists only the keys actually stored.
            final JSONObject result = new JSONObject();

            try {
                result.put("type", type);
                result.put("triggerAtMillis", triggerAtMillis);
                result.put("intervalMillis", intervalMillis);
                result.put("flags", flags);
                result.put("requestCode", requestCode);
                if (extras != null) {
                    final JSONArray keys = new JSONArray();
                    final JSONObject values = new JSONObject();
                    for (String key : extras.keySet()) {
                        try {
                            // JSONObject.put removes the key for a null value and throws for NaN
                            // or infinite numbers, so has() confirms the value was stored before
                            // its key is listed, and a failing key is skipped on its own. Example:
                            // extras {count=5, tag=null} give data {"count":5} and data_keys
                            // ["count"].
                            values.put(key, extras.get(key));
                            if (values.has(key)) {
                                keys.put(key);
                            }
                        } catch (JSONException e) {
                            // ignored
                        }
                    }
                    result.put("data_keys", keys);
                    result.put("data", values);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return !(result instanceof JSONObject) ? result.toString() : JSONObjectInstrumentation.toString(result);
        }

        public static AlarmConfig fromJson(String content) throws JSONException {
            final JSONObject json = JSONObjectInstrumentation.init(content);
            AlarmConfig config = new AlarmConfig();
            config.setType(json.getInt("type"));
            config.setTriggerAtMillis(json.getLong("triggerAtMillis"));
            config.setIntervalMillis(json.getLong("intervalMillis"));
            config.setFlags(json.getInt("flags"));
            config.setRequestCode(json.getInt("requestCode"));
            // Extras are restored only when both data_keys and data are present; a config saved
            // without extras keeps extras null.
            if (json.has("data_keys") && json.has("data")) {
                Bundle extras = extrasFromJson(json.getJSONArray("data_keys"), json.getJSONObject("data"));
                config.setExtras(extras);
            }
            return config;
        }

        private static Bundle extrasFromJson(JSONArray keys, JSONObject values) throws JSONException {
            Bundle result = new Bundle();
            for (int i = 0; i < keys.length(); i++) {
                // A listed key missing from data makes values.get throw JSONException, which
                // aborts the whole parse.
                String key = keys.getString(i);
                // Each value is turned into its string form, so an int extra 5 returns as the
                // string "5" and must be read with getString, not getInt.
                String value = values.get(key).toString();
                result.putString(key, value);
            }
            return result;
        }
    }
}
