/*
 * Keeps the app's settings in two private SharedPreferences files behind static typed getters and
 * setters. Most values go to the main file, which clear() wipes, while the device id, installation
 * id and server address go to the persistent file. Nearly every store method is one call to a
 * private helper with a fixed key and default, and many stores share a key, so a write through one
 * is seen by every reader of that key. Writes use apply(), except the crash id, which commits, and
 * the userPrefs setters, which wait for pendingSave.save().
 */
package com.galvidex.common.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.textfree.call.app.TFService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import app.core.FeatureFlag;
import app.core.SubscriptionStatus;

/**
 * The app's stored settings, kept in SharedPreferences of the Application. Each nested store groups the values
 * of one area; a value that several stores read or write is kept under one key.
 *
 * Values in the main file are wiped by {@link #clear()} (logout); device identity and the server address are
 * kept in the persistent file and survive it.
 */
public final class Preferences {

    /**
     * Ordered from the most verbose setting to none; the log level itself is stored by name, not
     * as an index into this array.
     */
    public static final Level[] LOG_LEVELS = { Level.ALL, Level.SEVERE, Level.INFO, Level.OFF };

    private static final String TAG = "Preferences";
    /**
     * Main file: everything clear() wipes.
     */
    private static final String FILE_NAME = "preferences";
    /**
     * Persistent file: holds only the device id, installation id and server address, so they
     * outlive clear().
     */
    private static final String PERSISTENT_FILE_NAME = "preferences_persistent";

    /**
     * A telephony id equal to this is treated like no id, and the generated one is used instead.
     */
    private static final String EMULATOR_DEVICE_ID = "000000000000000";
    /**
     * Number of hex digits in a generated device id.
     */
    private static final int DEVICE_ID_LENGTH = 15;

    // keys shared by several stores
    private static final String KEY_SERVER_ADDRESS = "server_address";
    /**
     * Kept in the persistent file, not the main one.
     */
    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * Kept in the persistent file, not the main one.
     */
    private static final String KEY_INSTALLATION_ID = "installation_id";
    /**
     * Read or written by Connection, Gcm, Notifications, Push and pushRegistration; dumpPrefs
     * leaves this key out of the log.
     */
    private static final String KEY_PUSH_TOKEN = "push_token";
    /**
     * Read or written by Connection, General.isGcmEnabled and Push.
     */
    private static final String KEY_GCM_MODE = "gcm_mode";
    private static final String KEY_GCM_MESSAGE_COUNT = "gcm_message_count";
    private static final String KEY_GCM_LAST_MESSAGE_TIME = "gcm_last_message_time";
    private static final String KEY_GCM_REGISTRATION_TIME = "gcm_registration_time";
    /**
     * Read or written by Connection and General.getPollCount.
     */
    private static final String KEY_POLL_REQUEST_COUNT = "poll_request_count";
    private static final String KEY_POLLER_ACTIVE = "poller_active";
    private static final String KEY_CAN_CONNECT_GCM = "can_connect_gcm";
    private static final String KEY_COUNTRY_CODE = "country_code";
    /**
     * Read or written by App.Login and User.Identity.
     */
    private static final String KEY_USER_ID = "user_id";
    /**
     * Written by Account.setLoginIdentifier and User.Session.setLastUsername, and read by
     * Account.Identifier, UserAccount.Login and UserInfo.Account.
     */
    private static final String KEY_USERNAME = "username";
    /**
     * Read or written by Credentials and User.Account.
     */
    private static final String KEY_EMAIL = "email";
    private static final String KEY_LAST_LOGIN_TIME = "last_login_time";
    private static final String KEY_LOG_LEVEL = "log_level";
    private static final String KEY_PERF_REPORTING = "perf_reporting_enabled";
    /**
     * Read or written by AutoReplies and AutoReply.
     */
    private static final String KEY_AUTO_REPLIES = "auto_replies";
    private static final String KEY_AUTO_REPLY_INFOBAR_PENDING = "auto_reply_infobar_update_pending";
    /**
     * Read or written by Greetings and Voicemail.getGreetingLabel.
     */
    private static final String KEY_GREETINGS = "greetings";
    private static final String KEY_BRAND_BACKEND_ID = "brand_backend_id";
    private static final String KEY_BRAND_NAME = "brand_name";
    private static final String KEY_BRAND_PICTURE_URL = "brand_picture_url";
    /**
     * Read or written by the instance members, Registration and appPrefs.registrationPrefs.
     */
    private static final String KEY_REGISTRATION_PENDING = "registration_pending";
    /**
     * Written by Account and appPrefs.launchPrefs, and removed by appPrefs.reset.
     */
    private static final String KEY_REGISTRATION_STARTED = "registration_started";
    private static final String KEY_ACCOUNT_CREATION_PENDING = "account_creation_pending";
    private static final String KEY_LOGIN_PENDING = "login_pending";
    private static final String KEY_FACEBOOK_LOGIN_REQUIRED = "facebook_login_required";
    private static final String KEY_NUMBER_SELECTION_IN_PROGRESS = "number_selection_in_progress";
    private static final String KEY_WRONG_PASSWORD = "wrong_password";
    /**
     * Read or written by the instance members and upgradeState.
     */
    private static final String KEY_UPGRADE_PENDING = "upgrade_pending";
    /**
     * Read by appState.sync and lastSyncTime, which use a default of 0.
     */
    private static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    /**
     * Read or written by Communications and sinceTimePref.
     */
    private static final String KEY_COMMUNICATIONS_SINCE = "communications_since";
    private static final String KEY_VOICEMAIL_TRIAL_STARTED = "voicemail_trial_started";
    private static final String KEY_VOICEMAIL_TRIAL_START_TIME = "voicemail_trial_start_time";
    private static final String KEY_TRIAL_STATUS = "trial_status";
    /**
     * Defaults to -1 in App.State; Debug.Crash.saveCrash writes it with commit().
     */
    private static final String KEY_CRASH_ID = "crash_id";
    private static final String KEY_CRASH_THROWABLE = "crash_throwable";
    /**
     * Read by Voice and callStatistics, and written only through callStatistics.set.
     */
    private static final String KEY_CALL_STATS = "last_call_stats";
    private static final String KEY_CALL_TYPE = "last_call_type";
    /**
     * A flag whose getFeatureName is "x" is stored under "feature.x", the key FeatureFlags,
     * Features and Purchases all use.
     */
    private static final String FEATURE_PREFIX = "feature.";

    /**
     * One shared generator for the hex digits of generated device ids.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Preferences singleton;

    private Preferences() {
    }

    /**
     * Made lazily under the class lock. The instance holds no state, because every instance member
     * reads the static stores, so any instance behaves the same.
     */
    public static synchronized Preferences getInstance() {
        if (singleton == null) {
            singleton = new Preferences();
        }
        return singleton;
    }

    // ---------------------------------------------------------------------------------------------------------
    // storage

    private static Context context() {
        return PingerApplication.getInstance();
    }

    private static SharedPreferences prefs() {
        // Looked up on every call. Android keeps one SharedPreferences object per file name in a
        // process, so all stores share the same in-memory values.
        return context().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences persistent() {
        return context().getSharedPreferences(PERSISTENT_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    private static void putString(String key, String value) {
        // A null value removes the key, so the getter's default comes back:
        // Draft.saveMessage(null) makes getMessage(d) return d.
        if (value == null) {
            remove(key);
        } else {
            // apply() updates memory at once and writes to disk in the background, so a later read
            // in this process already sees the value.
            prefs().edit().putString(key, value).apply();
        }
    }

    private static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    private static void remove(String... keys) {
        // All keys go through one editor and one apply, so they disappear together.
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    private static void removePrefix(String prefix) {
        SharedPreferences preferences = prefs();
        SharedPreferences.Editor editor = preferences.edit();
        // Iterates the map getAll returns and removes keys through the editor, so the map being
        // iterated is never changed.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        // One apply covers every matching key.
        editor.apply();
    }

    private static String getText(CharSequence text) {
        // Turns e.g. an edit field's text into a String; null passes through, so putString removes
        // the key.
        return text == null ? null : text.toString();
    }

    private static void putObject(String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Java serialization: the value and every object it reaches must be Serializable. A
            // null value writes a null marker, which reads back as null.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the object stream's buffer; taking the bytes before that could leave
            // the tail out.
            out.close();
            // NO_WRAP keeps the text on one line; getObject decodes with the same flag.
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // On failure only a warning is logged, and the key keeps whatever it held before.
            Log.w(TAG, "Could not store " + key, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T getObject(String key) {
        // An absent key gives null without any decoding.
        String encoded = getString(key, null);
        if (encoded == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
            try {
                // The cast is unchecked, so a stored object of another type fails with
                // ClassCastException where the caller assigns the result, not here.
                return (T) in.readObject();
            } finally {
                // Closed in finally so the stream is released even when readObject throws.
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not read " + key, e);
            // Bad Base64, a corrupt stream or a class that no longer matches all end here as null.
            return null;
        }
    }

    private static Level parseLevel(String name, Level defValue) {
        // Checked first because Level.parse does not accept null.
        if (name == null) {
            return defValue;
        }
        try {
            // Takes a level name such as "INFO" or a number string such as "800", which also gives
            // INFO; anything else throws and falls back to defValue.
            return Level.parse(name);
        } catch (IllegalArgumentException e) {
            return defValue;
        }
    }

    /**
     * Wipes the main preferences (logout); device identity and the server address stay.
     */
    public static void clear() {
        // Wipes only the main file; the persistent file is untouched. The wipe is visible at once
        // and written later.
        prefs().edit().clear().apply();
    }

    /**
     * Writes every stored value whose key starts with the prefix to the log.
     */
    public static void dumpPrefs(String prefix) {
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            // In the main file the password and push token keys are skipped; an empty prefix
            // matches every key.
            if (entry.getKey().startsWith(prefix) && !entry.getKey().equals("password")
                    && !entry.getKey().equals(KEY_PUSH_TOKEN)) {
                Log.i(TAG, entry.getKey() + " = " + entry.getValue());
            }
        }
        for (Map.Entry<String, ?> entry : persistent().getAll().entrySet()) {
            // Persistent values are logged unfiltered, marked with a "[persistent]" prefix.
            if (entry.getKey().startsWith(prefix)) {
                Log.i(TAG, "[persistent] " + entry.getKey() + " = " + entry.getValue());
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // device identity (persistent)

    /**
     * The telephony device id; where there is none (or the emulator's), a random id generated once and kept.
     */
    private static synchronized String deviceId() {
        String id = null;
        try {
            // getDeviceId needs the phone-state permission; without it the SecurityException is
            // logged and the lookup continues as if there were no id.
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            id = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            Log.w(TAG, "No access to the telephony device id", e);
        }
        // The stored id is tried before anything is generated, so an id generated once is reused
        // on every later call and survives clear().
        if (id == null || id.equals(EMULATOR_DEVICE_ID)) {
            id = persistent().getString(KEY_DEVICE_ID, null);
            // The method is synchronized on the class, so only one caller can find the key absent
            // and generate an id.
            if (id == null) {
                StringBuilder generated = new StringBuilder(DEVICE_ID_LENGTH);
                for (int i = 0; i < DEVICE_ID_LENGTH; i++) {
                    // Each character is one random hex digit: nextInt(16) returning 11 gives 'b',
                    // so the id is 15 characters drawn from 0-9 and a-f.
                    generated.append(Character.forDigit(RANDOM.nextInt(16), 16));
                }
                id = generated.toString();
                persistent().edit().putString(KEY_DEVICE_ID, id).apply();
            }
        }
        return id;
    }

    /**
     * Generated once as device id + "-" + current millis and kept.
     */
    private static synchronized String installationId() {
        String id = persistent().getString(KEY_INSTALLATION_ID, null);
        if (id == null) {
            // Calls deviceId under the same class lock, which Java allows because the lock is
            // reentrant. For example, device id "ab12" at millis 5000 stores "ab12-5000", and that
            // value never changes afterwards.
            id = deviceId() + "-" + System.currentTimeMillis();
            persistent().edit().putString(KEY_INSTALLATION_ID, id).apply();
        }
        return id;
    }

    private static String clientId() {
        // For example, installation id "ab12-5000" gives "android-ab12-5000".
        return "android-" + installationId();
    }

    private static String osVersion() {
        // The user-visible release string, not the API level that Device.Info.getApiLevel returns.
        return Build.VERSION.RELEASE;
    }

    private static String deviceModel() {
        return Build.MODEL;
    }

    private static String serverAddress() {
        // Read from the persistent file; "" when no address has been set.
        return persistent().getString(KEY_SERVER_ADDRESS, "");
    }

    private static String countryCode() {
        return getString(KEY_COUNTRY_CODE, null);
    }

    private static SubscriptionStatus voicemailTrialStatus() {
        // A trial that was never started reports AVAILABLE, whatever trial_status holds.
        if (!getBoolean(KEY_VOICEMAIL_TRIAL_STARTED, false)) {
            return SubscriptionStatus.AVAILABLE;
        }
        // Once started, a missing status counts as ACTIVE; Subscription.VoicemailTrial,
        // Trial.status and Voicemail.Trial all share this result.
        return SubscriptionStatus.fromString(getString(KEY_TRIAL_STATUS, SubscriptionStatus.ACTIVE.getText()));
    }

    // ---------------------------------------------------------------------------------------------------------
    // instance members (older screens)

    public boolean isFirstLaunch() {
        // Defaults to true, so a fresh install or a wiped main file counts as a first launch.
        return getBoolean("first_launch", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        putBoolean("first_launch", firstLaunch);
    }

    public String getProfileCountry() {
        return getString("profile_country", null);
    }

    public void setProfileCountry(String country) {
        putString("profile_country", country);
    }

    public String getAccountId() {
        return getString("account_id", null);
    }

    public boolean isRegistrationPending() {
        return getBoolean(KEY_REGISTRATION_PENDING, false);
    }

    public void setRegistrationPending(boolean pending) {
        putBoolean(KEY_REGISTRATION_PENDING, pending);
    }

    /**
     * Same key as passwordPrefs.hasWrongPassword.
     */
    public boolean isWrongPassword() {
        return getBoolean(KEY_WRONG_PASSWORD, false);
    }

    public void setWrongPassword(boolean wrongPassword) {
        putBoolean(KEY_WRONG_PASSWORD, wrongPassword);
    }

    public int getProfileFlags() {
        return getInt("profile_flags", 0);
    }

    public boolean isLoginHandled() {
        return getBoolean("login_handled", false);
    }

    public boolean shouldShowAccountMissing() {
        return getBoolean("show_account_missing", false);
    }

    public boolean shouldResetAnalytics() {
        return getBoolean("reset_analytics", false);
    }

    public boolean isUpgradeNeeded() {
        return getBoolean(KEY_UPGRADE_PENDING, false);
    }

    public void setUpgradeNeeded(boolean needed) {
        putBoolean(KEY_UPGRADE_PENDING, needed);
    }

    public boolean isBalanceUpdated() {
        return getBoolean("balance_updated", false);
    }

    public void setBalanceUpdated(boolean updated) {
        putBoolean("balance_updated", updated);
    }

    public int getAwardedSeconds() {
        return getInt("awarded_seconds", 0);
    }

    // ---------------------------------------------------------------------------------------------------------
    // stores

    public static final class AUX {
        public static String getStoredNumber() {
            return getString("aux_stored_number", null);
        }
    }

    public static final class Account {
        public static void setAccountCreationPending(boolean pending) {
            // Same key as General.setCreatingAccount and onboarding.shouldCreateAccount.
            putBoolean(KEY_ACCOUNT_CREATION_PENDING, pending);
        }

        public static void setLoginIdentifier(String identifier) {
            // Writes the username key that the Identifier getters below read.
            putString(KEY_USERNAME, identifier);
        }

        public static void setRegistrationStarted(boolean started) {
            putBoolean(KEY_REGISTRATION_STARTED, started);
        }

        public static final class Identifier {
            public static String get() {
                // Same key as the username getters in UserAccount.Login and UserInfo.Account.
                return getString(KEY_USERNAME, null);
            }
        }
    }

    public static final class App {

        public static final class Analytics {
            public static boolean isLoginTracked() {
                return getBoolean("login_tracked", false);
            }

            public static boolean isPinEventPending() {
                return getBoolean("pin_event_pending", false);
            }

            public static void setPinEventPending(boolean pending) {
                putBoolean("pin_event_pending", pending);
            }

            public static void setPinVerified(boolean verified) {
                putBoolean("pin_verified", verified);
            }
        }

        public static final class Auth {
            public static final class PstnDetection {
                public static boolean isDetected() {
                    return getBoolean("pstn_detected", false);
                }

                public static void reset() {
                    // Removes the key, so isDetected falls back to its false default.
                    remove("pstn_detected");
                }
            }
        }

        public static final class Connection {
            /**
             * The key connectivityStatus.status.setConnected writes.
             */
            public static boolean canConnect2Gcm() {
                return getBoolean(KEY_CAN_CONNECT_GCM, false);
            }

            public static long getConnectedEventTimestamp() {
                return getLong("connected_event_time", 0L);
            }

            /**
             * The type of the network recorded at the last connected event (ConnectivityManager.TYPE_*), or
             * Integer.MIN_VALUE when none is recorded.
             */
            public static int getConnectedNetwork() {
                return getInt("connected_network", Integer.MIN_VALUE);
            }

            public static String getConnectedNetworkSSID() {
                return getString("connected_network_ssid", null);
            }
        }

        public static final class Connectivity {
            public static boolean isNativeSyncEnabled() {
                return getBoolean("native_sync_enabled", false);
            }

            /**
             * Records the network the device connected through and when.
             */
            public static void onConnected() {
                ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing ConnectivityManager and no active network are both treated as
                // disconnected.
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                SharedPreferences.Editor editor = prefs().edit();
                if (info == null) {
                    // Without a network the type and SSID are dropped, but the timestamp below is
                    // still written.
                    editor.remove("connected_network").remove("connected_network_ssid");
                } else {
                    editor.putInt("connected_network", info.getType());
                    String ssid = null;
                    // An SSID is looked up only for Wi-Fi; any other type leaves ssid null, so an
                    // earlier Wi-Fi name is removed.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wm = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
                        ssid = wifiInfo == null ? null : wifiInfo.getSSID();
                    }
                    if (ssid == null) {
                        editor.remove("connected_network_ssid");
                    } else {
                        editor.putString("connected_network_ssid", ssid);
                    }
                }
                // Type, SSID and time go out in one apply, so readers never see a new type beside
                // an old timestamp.
                editor.putLong("connected_event_time", System.currentTimeMillis());
                editor.apply();
            }

            public static void onDisconnected() {
                // Drops all three keys at once; getConnectedNetwork then returns Integer.MIN_VALUE
                // and the timestamp 0.
                remove("connected_network", "connected_network_ssid", "connected_event_time");
            }
        }

        public static final class Flags {
            public static boolean isRetryCountEnabled() {
                return getBoolean("retry_count_enabled", false);
            }
        }

        public static final class Login {
            public static String getUserId() {
                return getString(KEY_USER_ID, null);
            }

            public static void setUserId(String userId) {
                putString(KEY_USER_ID, userId);
            }

            public static void setLastLoginTime(long time) {
                putLong(KEY_LAST_LOGIN_TIME, time);
            }
        }

        public static final class Platform {
            public static String getCurrentPlatform() {
                // The OS release string, the same value as Device.Identity.getOsVersion.
                return osVersion();
            }
        }

        public static final class Rating {
            public static void setRatingState(byte state) {
                // The byte is widened to an int; any non-zero state, a negative one included,
                // stops rating requests.
                putInt("rating_state", state);
            }

            /**
             * Rating is requested until a rating state is recorded.
             */
            public static boolean shouldRequestRating() {
                // Zero, which is also the value when nothing is stored, means ask; storing 0 again
                // turns the request back on.
                return getInt("rating_state", 0) == 0;
            }
        }

        public static final class State {
            public static long getCrashId() {
                // -1 when no crash was saved; otherwise saveCrash's save time in millis.
                return getLong(KEY_CRASH_ID, -1L);
            }

            public static void setCrashId(long crashId) {
                putLong(KEY_CRASH_ID, crashId);
            }

            public static Throwable getCrashThrowable() {
                // Deserialized from the Base64 text saveCrash stored; null when nothing is stored
                // or it can't be read.
                return getObject(KEY_CRASH_THROWABLE);
            }

            public static int getInternationalRequeryCount() {
                return getInt("international_requery_count", 0);
            }

            public static void setInternationalRequeryCount(int count) {
                putInt("international_requery_count", count);
            }

            public static boolean isInternationalRequeryNeeded() {
                return getBoolean("international_requery_needed", false);
            }

            public static int getTimeLevel() {
                return getInt("time_level", 0);
            }

            public static void setTimeLevel(int level) {
                putInt("time_level", level);
            }

            public static boolean isPollRequired() {
                return getBoolean("poll_required", false);
            }

            public static void setNumberPostPending(boolean pending) {
                putBoolean("number_post_pending", pending);
            }

            public static void setPollerActive(boolean active) {
                // Same key as the top-level State.isActive.
                putBoolean(KEY_POLLER_ACTIVE, active);
            }
        }
    }

    public static final class AutoReplies {
        public static String get() {
            // Same key as AutoReply.getAutoReplies.
            return getString(KEY_AUTO_REPLIES, null);
        }

        public static void setNeedsSync(boolean needsSync) {
            // Writes the infobar pending flag that AutoReply.isInfobarUpdatePending reads.
            putBoolean(KEY_AUTO_REPLY_INFOBAR_PENDING, needsSync);
        }
    }

    public static final class AutoReply {
        public static String getAutoReplies() {
            return getString(KEY_AUTO_REPLIES, null);
        }

        public static void setAutoReplies(String autoReplies) {
            putString(KEY_AUTO_REPLIES, autoReplies);
        }

        public static boolean isInfobarUpdatePending() {
            return getBoolean(KEY_AUTO_REPLY_INFOBAR_PENDING, false);
        }

        public static void setInfobarUpdatePending(boolean pending) {
            putBoolean(KEY_AUTO_REPLY_INFOBAR_PENDING, pending);
        }
    }

    public static final class CallLog {
        public static final class FloatingView {
            public static boolean isEnabled() {
                return getBoolean("call_log_floating_view_enabled", false);
            }
        }
    }

    public static final class CallScreen {
        public static String getDtmfDisplayName() {
            return getString("dtmf_display_name", null);
        }

        public static void setDtmfDisplayName(String name) {
            putString("dtmf_display_name", name);
        }
    }

    public static final class CallStats {
        public static String getSavedVoiceFeedback() {
            return getString("saved_voice_feedback", null);
        }

        public static void setSavedVoiceFeedback(String feedback) {
            putString("saved_voice_feedback", feedback);
        }

        public static boolean isLoggingDisabled() {
            return getBoolean("call_stats_logging_disabled", false);
        }
    }

    public static final class CallSummary {
        public static void clear() {
            // Removes every key starting with "call_summary.", e.g. a key "call_summary.x".
            removePrefix("call_summary.");
        }
    }

    public static final class Calls {
        public static final class Settings {
            public static boolean isSpeakerOn() {
                return getBoolean("speaker_on", false);
            }

            public static void setSpeakerOn(boolean on) {
                putBoolean("speaker_on", on);
            }
        }
    }

    public static final class Communications {
        public static long getLastSyncTimestamp() {
            // Same key as sinceTimePref.
            return getLong(KEY_COMMUNICATIONS_SINCE, 0L);
        }

        public static void setFeedbackProbability(float probability) {
            putFloat("feedback_probability", probability);
        }

        public static void setNewUser(boolean newUser) {
            putBoolean("new_user", newUser);
        }
    }

    public static final class Connection {
        public static String getGcmRegistrationId() {
            return getString(KEY_PUSH_TOKEN, null);
        }

        public static void setGcmRegistrationId(String id) {
            putString(KEY_PUSH_TOKEN, id);
        }

        public static long getLastGcmCheckTime() {
            return getLong("last_gcm_check_time", 0L);
        }

        public static void setLastGcmCheckTime(long time) {
            putLong("last_gcm_check_time", time);
        }

        public static long getLastRegistrationStatusTime() {
            return getLong("last_registration_status_time", 0L);
        }

        public static void setLastRegistrationStatusTime(long time) {
            putLong("last_registration_status_time", time);
        }

        public static long getPollRequestCount() {
            return getLong(KEY_POLL_REQUEST_COUNT, 0L);
        }

        public static void setPollRequestCount(long count) {
            putLong(KEY_POLL_REQUEST_COUNT, count);
        }

        public static String getServer() {
            // Reads the persistent file; "" when unset.
            return serverAddress();
        }

        public static boolean isGcmMode() {
            return getBoolean(KEY_GCM_MODE, false);
        }

        public static void setGcmMode(boolean gcmMode) {
            putBoolean(KEY_GCM_MODE, gcmMode);
        }

        public static void resetProfilePictureUpload() {
            remove("profile_picture_upload");
        }
    }

    public static final class Contacts {
        public static void setFavoritesMigrated(boolean migrated) {
            putBoolean("favorites_migrated", migrated);
        }
    }

    public static final class ContactsSync {
        /**
         * Steps 0 and 1 count as not done; 2 and above count as done.
         */
        private static final byte STEP_COMPLETED = 2;

        public static boolean isSyncCompleted() {
            // Step 1 gives false, step 2 or 3 gives true; nothing stored reads as 0.
            return getInt("contacts_sync_step", 0) >= STEP_COMPLETED;
        }

        public static void setSyncStep(byte step) {
            putInt("contacts_sync_step", step);
        }
    }

    public static final class Conversations {
        public static void setLastAddress(String address) {
            putString("last_conversation_address", address);
        }
    }

    public static final class Credentials {
        public static String getEmail() {
            return getString(KEY_EMAIL, null);
        }
    }

    public static final class CurrentCall {
        public static String getContactName() {
            return getString("current_call_contact_name", null);
        }
    }

    public static final class Database {
        public static final class Flags {
            public static void setDatabaseInitialized(boolean initialized) {
                putBoolean("database_initialized", initialized);
            }
        }
    }

    public static final class Debug {
        public static final class Crash {
            public static long getLastCrashTime() {
                return getLong("last_crash_time", 0L);
            }

            public static void setLastCrashTime(long time) {
                putLong("last_crash_time", time);
            }

            /**
             * Keeps the throwable for a crash report sent on a later start; the crash id is the time it was
             * saved.
             */
            public static void saveCrash(Throwable throwable) {
                // The throwable goes out with apply() inside putObject, and the id then follows
                // with commit(). If the throwable can't be serialized the id is still written, and
                // getCrashThrowable keeps returning whatever it held before.
                putObject(KEY_CRASH_THROWABLE, throwable);
                // commit, not apply: the process is about to die
                prefs().edit().putLong(KEY_CRASH_ID, System.currentTimeMillis()).commit();
            }
        }
    }

    public static final class Device {
        public static final class Id {
            public static String get() {
                // Device.Id, Identity, Info, Udid and several other stores all reach the same
                // deviceId result.
                return deviceId();
            }
        }

        public static final class Identity {
            public static String getClientId() {
                return clientId();
            }

            public static String getDeviceId() {
                return deviceId();
            }

            public static String getDeviceModel() {
                return deviceModel();
            }

            public static String getInstallId() {
                return installationId();
            }

            public static String getOsVersion() {
                return osVersion();
            }
        }

        public static final class Info {
            public static int getApiLevel() {
                // The API level as an int, unlike the release string getOsVersion returns.
                return Build.VERSION.SDK_INT;
            }

            public static String getDeviceName() {
                // Build.DEVICE, a different field from the Build.MODEL that deviceModel returns.
                return Build.DEVICE;
            }

            public static String getOsVersion() {
                return osVersion();
            }

            public static String getUdid() {
                return deviceId();
            }
        }

        public static final class Udid {
            public static String get() {
                return deviceId();
            }
        }
    }

    public static final class Dialer {
        public static void setLastNumber(String number) {
            putString("dialer_last_number", number);
        }
    }

    public static final class Directory {
        public static final class Search {
            public static boolean isDisabled() {
                return getBoolean("directory_search_disabled", false);
            }
        }
    }

    public static final class Draft {
        public static void clearImage() {
            remove("draft_image");
        }

        public static void clearMessage() {
            remove("draft_message");
        }

        public static void saveImage(String image) {
            putString("draft_image", image);
        }

        public static void saveMessage(String message) {
            putString("draft_message", message);
        }

        public static String getImage(String defValue) {
            return getString("draft_image", defValue);
        }

        public static String getMessage(String defValue) {
            return getString("draft_message", defValue);
        }
    }

    public static final class EventCounters {
        public static int getCount(String event) {
            // Each event has its own key: event "open" is counted under "event_count.open".
            return getInt("event_count." + event, 0);
        }

        public static void incrementCount(String event) {
            // Reads and then writes, so the first call stores 0 + 1 = 1.
            putInt("event_count." + event, getCount(event) + 1);
        }

        public static void resetCount(String event) {
            // Removes the key, so getCount returns 0 again.
            remove("event_count." + event);
        }

        public static void setLastReportTime(long time) {
            putLong("event_counters_last_report_time", time);
        }
    }

    public static final class FacebookLogin {
        public static boolean isRequired() {
            return getBoolean(KEY_FACEBOOK_LOGIN_REQUIRED, false);
        }

        public static void setInProgress(boolean inProgress) {
            putBoolean("facebook_login_in_progress", inProgress);
        }
    }

    public static final class FeatureFlags {
        public static boolean isEnabled(FeatureFlag flag) {
            // Reads the same key as Features.isEnabled and Purchases.hasFeature.
            return getBoolean(FEATURE_PREFIX + flag.getFeatureName(), false);
        }
    }

    public static final class Features {
        public static boolean isEnabled(FeatureFlag flag) {
            return getBoolean(FEATURE_PREFIX + flag.getFeatureName(), false);
        }

        public static void setEnabled(FeatureFlag flag, boolean enabled) {
            // A flag switched on here is also seen by FeatureFlags and Purchases.
            putBoolean(FEATURE_PREFIX + flag.getFeatureName(), enabled);
        }
    }

    public static final class Feedback {
        public static long getLastFeedbackRequestTime() {
            return getLong("last_feedback_request_time", 0L);
        }

        public static void setLastFeedbackRequestTime(long time) {
            putLong("last_feedback_request_time", time);
        }
    }

    public static final class FirstCall {
        /**
         * True until the first call has been handled.
         */
        public static boolean isPending() {
            // Defaults to true, so it stays pending until setPending(false), and is pending again
            // after clear().
            return getBoolean("first_call_pending", true);
        }

        public static void setPending(boolean pending) {
            putBoolean("first_call_pending", pending);
        }
    }

    public static final class Gcm {
        /**
         * The app version registrations are made with: the running one.
         */
        public static int getAppVersion() {
            // Comes from the running app, not from storage.
            return PingerApplication.getInstance().getVersionCode();
        }

        public static void setRegisteredAppVersion(int version) {
            putInt("gcm_registered_app_version", version);
        }

        public static long getLastMessageTime() {
            // Same key that Notifications.setLastGcmTime writes.
            return getLong(KEY_GCM_LAST_MESSAGE_TIME, 0L);
        }

        public static long getLastRegistrationTime() {
            // Same key as Notifications.getLastGcmRegistrationTime.
            return getLong(KEY_GCM_REGISTRATION_TIME, 0L);
        }

        public static void setRegistrationTime(long time) {
            putLong(KEY_GCM_REGISTRATION_TIME, time);
        }

        public static long getLastReminderTime() {
            return getLong("gcm_last_reminder_time", 0L);
        }

        public static long getMessageCount() {
            // Same key as Notifications.getGcmCount and setGcmCount.
            return getLong(KEY_GCM_MESSAGE_COUNT, 0L);
        }

        public static String getRegistrationId() {
            return getString(KEY_PUSH_TOKEN, null);
        }

        public static void setRegistrationId(String id) {
            putString(KEY_PUSH_TOKEN, id);
        }

        public static void setAuthenticationFailed(boolean failed) {
            putBoolean("gcm_authentication_failed", failed);
        }

        public static void setRegistrationSource(String source) {
            putString("gcm_registration_source", source);
        }

        public static void setRegistrationStatus(String status) {
            putString("gcm_registration_status", status);
        }
    }

    public static final class General {
        public static long getPollCount() {
            // Same key as Connection.getPollRequestCount.
            return getLong(KEY_POLL_REQUEST_COUNT, 0L);
        }

        public static String getReservedNumber() {
            return getString("reserved_number", null);
        }

        public static void setReservedNumber(String number) {
            putString("reserved_number", number);
        }

        public static long getReservedNumberExpiry() {
            return getLong("reserved_number_expiry", 0L);
        }

        public static void setReservedNumberExpiry(long expiry) {
            putLong("reserved_number_expiry", expiry);
        }

        /**
         * The backend server the app talks to, as picked on the Servers screen; empty until one is picked.
         */
        public static String getServerAddress() {
            return serverAddress();
        }

        public static void setServerAddress(String address) {
            // Written to the persistent file so the choice survives clear(); a null address
            // removes the key, and the getters then return "".
            persistent().edit().putString(KEY_SERVER_ADDRESS, address).apply();
        }

        public static boolean isGcmEnabled() {
            // Same key as Connection.isGcmMode.
            return getBoolean(KEY_GCM_MODE, false);
        }

        public static boolean isLoginFlagSet() {
            return getBoolean("login_flag", false);
        }

        public static void setLoginFlag(boolean flag) {
            putBoolean("login_flag", flag);
        }

        public static void markBitmapLoaded() {
            putBoolean("bitmap_loaded", true);
        }

        public static void setCreatingAccount(boolean creating) {
            // Same key as Account.setAccountCreationPending.
            putBoolean(KEY_ACCOUNT_CREATION_PENDING, creating);
        }

        public static void setLastAuthResponseTime(long time) {
            putLong("last_auth_response_time", time);
        }

        public static final class Installation {
            public static String getInstallationId() {
                return installationId();
            }
        }
    }

    public static final class Greetings {
        public static String get() {
            return getString(KEY_GREETINGS, null);
        }

        public static String getGreetings() {
            // Same value as get(); both read the greetings key.
            return getString(KEY_GREETINGS, null);
        }

        public static void setGreetings(String greetings) {
            putString(KEY_GREETINGS, greetings);
        }
    }

    public static final class InfoBar {
        public static String getStoredClientInfoBarId() {
            return getString("client_info_bar_id", null);
        }

        public static void clearStoredClientInfoBarId() {
            remove("client_info_bar_id");
        }
    }

    public static final class InfoBarPrefs {
        public static String getLastBackendId() {
            return getString("info_bar_last_backend_id", null);
        }

        public static void setLastBackendId(String backendId) {
            putString("info_bar_last_backend_id", backendId);
        }

        public static void markInfoBarClosed() {
            // Stamps the current time rather than taking one from the caller.
            putLong("info_bar_closed_time", System.currentTimeMillis());
        }
    }

    public static final class Logging {
        public static Level getLogLevel() {
            // null when no level is stored or the stored name doesn't parse;
            // logSettings.getLogLevel lets the caller pick that default instead.
            return parseLevel(getString(KEY_LOG_LEVEL, null), null);
        }

        public static void setLogLevel(Level level) {
            // Stored by name, e.g. Level.INFO as "INFO"; null removes the key.
            putString(KEY_LOG_LEVEL, level == null ? null : level.getName());
        }

        public static boolean isPerfLoggingEnabled() {
            // Written by Reporting.setPerfReportingEnabled.
            return getBoolean(KEY_PERF_REPORTING, false);
        }
    }

    public static final class NativeCommunicationsSync {
        public static boolean isNeeded() {
            return getBoolean("native_communications_sync_needed", false);
        }

        public static void setNeeded(boolean needed) {
            putBoolean("native_communications_sync_needed", needed);
        }
    }

    public static final class Navigation {
        public static boolean shouldOpenOptions() {
            return getBoolean("open_options", false);
        }

        public static void setShouldOpenOptions(boolean open) {
            putBoolean("open_options", open);
        }
    }

    public static final class NotificationDismissal {
        /**
         * The later of the on-net and off-net dismissal times.
         */
        public static long getLastDismissal() {
            // On-net 100 and off-net 250 give 250; with neither stored the result is 0.
            return Math.max(getOnNetDismissalTime(), getOffNetDismissalTime());
        }

        /**
         * When a dismissal time was last refreshed.
         */
        public static long getLastRefresh() {
            // Written together with either dismissal time by the setters below.
            return getLong("dismissal_refresh_time", 0L);
        }

        public static long getOffNetDismissalTime() {
            return getLong("offnet_dismissal_time", 0L);
        }

        public static void setOffNetDismissalTime(long time) {
            // Writes the dismissal time and the refresh stamp in one apply, so getLastRefresh
            // moves with every change.
            prefs().edit().putLong("offnet_dismissal_time", time)
                    .putLong("dismissal_refresh_time", System.currentTimeMillis()).apply();
        }

        public static long getOnNetDismissalTime() {
            return getLong("onnet_dismissal_time", 0L);
        }

        public static void setOnNetDismissalTime(long time) {
            // Same single write of time and refresh stamp as the off-net setter.
            prefs().edit().putLong("onnet_dismissal_time", time)
                    .putLong("dismissal_refresh_time", System.currentTimeMillis()).apply();
        }
    }

    public static final class Notifications {
        public static long getGcmCount() {
            return getLong(KEY_GCM_MESSAGE_COUNT, 0L);
        }

        public static void setGcmCount(long count) {
            putLong(KEY_GCM_MESSAGE_COUNT, count);
        }

        public static long getLastGcmRegistrationTime() {
            return getLong(KEY_GCM_REGISTRATION_TIME, 0L);
        }

        public static String getNotificationToken() {
            // Same push token key the other token getters read.
            return getString(KEY_PUSH_TOKEN, null);
        }

        public static void setNotificationToken(String token) {
            putString(KEY_PUSH_TOKEN, token);
        }

        public static void setDisabledByUser(boolean disabled) {
            putBoolean("notifications_disabled_by_user", disabled);
        }

        public static void setLastGcmTime(long time) {
            // Same key that Gcm.getLastMessageTime reads.
            putLong(KEY_GCM_LAST_MESSAGE_TIME, time);
        }
    }

    public static final class NumberSelection {
        public static void setInProgress(boolean inProgress) {
            // Same key as numberAssign.needsNumberAssignment.
            putBoolean(KEY_NUMBER_SELECTION_IN_PROGRESS, inProgress);
        }
    }

    public static final class Onboarding {
        public static void setInProgress(boolean inProgress) {
            putBoolean("onboarding_in_progress", inProgress);
        }
    }

    public static final class OutgoingCall {
        public static void setCallMade(boolean made) {
            putBoolean("outgoing_call_made", made);
        }

        public static void setLastCalledContact(long contactId) {
            putLong("last_called_contact", contactId);
        }
    }

    public static final class PSTN_REDIRECT {
        public static int getLocalMask() {
            return getInt("pstn_redirect_local_mask", 0);
        }

        public static void setLocalMask(int mask) {
            putInt("pstn_redirect_local_mask", mask);
        }

        public static int getServerStateValue() {
            return getInt("pstn_redirect_server_state", 0);
        }

        public static void setServerStateValue(int state) {
            putInt("pstn_redirect_server_state", state);
        }
    }

    public static final class PendingBrandNotification {
        public static void setBrand(String key, String displayName) {
            // Delegates to pendingNotification, so the key and display name become the pair its
            // getPair returns.
            pendingNotification.setPair(key, displayName);
        }

        public static void setExtra(String extra) {
            // Stored as pendingNotification's text.
            pendingNotification.setText(extra);
        }

        public static void setFlag(boolean flag) {
            pendingNotification.setFlag(flag);
        }
    }

    public static final class PendingCall {
        public static void clear() {
            // Removes the number, pending and callback keys in one apply, so isPending and
            // isCallbackPending read false and getNumber null.
            remove("pending_call_number", "pending_call", "pending_callback");
        }

        public static String getNumber() {
            return getString("pending_call_number", null);
        }

        public static boolean isCallbackPending() {
            return getBoolean("pending_callback", false);
        }

        public static boolean isPending() {
            return getBoolean("pending_call", false);
        }
    }

    public static final class Profile {
        public static String getPictureUri() {
            return getString("profile_picture_uri", null);
        }

        public static void setPictureUri(String uri) {
            putString("profile_picture_uri", uri);
        }

        public static void setDisplayName(String displayName) {
            putString("profile_display_name", displayName);
        }
    }

    public static final class Purchases {
        public static boolean hasFeature(FeatureFlag flag) {
            // Same feature key as FeatureFlags and Features.
            return getBoolean(FEATURE_PREFIX + flag.getFeatureName(), false);
        }
    }

    public static final class Push {
        public static String getNotificationToken() {
            return getString(KEY_PUSH_TOKEN, null);
        }

        public static boolean isGcmMode() {
            return getBoolean(KEY_GCM_MODE, false);
        }
    }

    public static final class Registration {
        public static boolean isFacebookLoginRequired() {
            // Same key as FacebookLogin.isRequired.
            return getBoolean(KEY_FACEBOOK_LOGIN_REQUIRED, false);
        }

        public static boolean isInRegistrationFlow() {
            return getBoolean("in_registration_flow", false);
        }

        public static void setInRegistrationFlow(boolean inFlow) {
            putBoolean("in_registration_flow", inFlow);
        }

        public static void setRegistrationPending(boolean pending) {
            putBoolean(KEY_REGISTRATION_PENDING, pending);
        }

        public static void setTosAccepted(boolean accepted) {
            putBoolean("tos_accepted", accepted);
        }
    }

    public static final class Reporting {
        public static boolean isErrorReportingEnabled() {
            return getBoolean("error_reporting_enabled", false);
        }

        public static void setErrorReportingEnabled(boolean enabled) {
            putBoolean("error_reporting_enabled", enabled);
        }

        public static void setPerfReportingEnabled(boolean enabled) {
            // The key Logging.isPerfLoggingEnabled reads.
            putBoolean(KEY_PERF_REPORTING, enabled);
        }
    }

    public static final class ScanResults {
        public static void storeModeOneUri(Uri uri) {
            // A null Uri removes the key; otherwise its string form is stored.
            putString("scan_mode_one_uri", uri == null ? null : uri.toString());
        }

        public static void storeModeTwoUri(Uri uri) {
            putString("scan_mode_two_uri", uri == null ? null : uri.toString());
        }
    }

    public static final class Screens {
        public static void setLoginScreenActive(boolean active) {
            putBoolean("login_screen_active", active);
        }
    }

    public static final class Session {
        public static void setRegistrationInProgress(boolean inProgress) {
            putBoolean("registration_in_progress", inProgress);
        }
    }

    public static final class State {
        /**
         * Whether the poller is running (set by the service when it starts or stops polling).
         */
        public static boolean isActive() {
            return getBoolean(KEY_POLLER_ACTIVE, false);
        }
    }

    public static final class Subscription {
        public static final class VoicemailTrial {
            public static long getStartTime() {
                // Written only when Voicemail.Trial.setStarted(true) runs; 0 before that.
                return getLong(KEY_VOICEMAIL_TRIAL_START_TIME, 0L);
            }

            public static SubscriptionStatus getStatus() {
                return voicemailTrialStatus();
            }

            public static boolean isUsed() {
                // Same key as Voicemail.Trial.isStarted.
                return getBoolean(KEY_VOICEMAIL_TRIAL_STARTED, false);
            }
        }
    }

    public static final class Subscriptions {
        public static void clearSavedPurchase(String sku) {
            // Keys are made per SKU: sku "m" uses "purchase.m", "subscription_expiration.m" and
            // "subscription_active.m".
            remove("purchase." + sku);
        }

        public static long getExpiration(String sku) {
            return getLong("subscription_expiration." + sku, 0L);
        }

        public static void setExpiration(String sku, long expiration) {
            putLong("subscription_expiration." + sku, expiration);
        }

        public static String getSavedPurchase(String sku) {
            return getString("purchase." + sku, null);
        }

        public static void savePurchase(String sku, String purchaseJson) {
            putString("purchase." + sku, purchaseJson);
        }

        public static boolean isActive(String sku) {
            return getBoolean("subscription_active." + sku, false);
        }

        public static void setActive(String sku, boolean active) {
            putBoolean("subscription_active." + sku, active);
        }
    }

    public static final class Timestamps {
        public static void setLastLoginTime(long time) {
            // Same key that App.Login.setLastLoginTime writes and User.Login.getTimestamp reads.
            putLong(KEY_LAST_LOGIN_TIME, time);
        }
    }

    public static final class Trial {
        public static final class status {
            public static SubscriptionStatus getStatus() {
                // Same result as the voicemail trial status getters.
                return voicemailTrialStatus();
            }

            public static long getTimestamp() {
                return getLong("trial_status_timestamp", 0L);
            }

            public static void setTimestamp(long timestamp) {
                putLong("trial_status_timestamp", timestamp);
            }
        }
    }

    public static final class Upsell {
        public static String getUpsellType() {
            return getString("upsell_flow", null);
        }

        public static void setFlow(String flow) {
            putString("upsell_flow", flow);
        }
    }

    public static final class User {
        public static String getCallHash() {
            return getString("call_hash", null);
        }

        public static void setCallHash(String callHash) {
            putString("call_hash", callHash);
        }

        public static long getLastContactsFetchTime() {
            return getLong("last_contacts_fetch_time", 0L);
        }

        public static void setLastContactsFetchTime(long time) {
            putLong("last_contacts_fetch_time", time);
        }

        public static boolean isCacheDisabled() {
            return getBoolean("cache_disabled", false);
        }

        public static boolean isPayingUser() {
            return getBoolean("paying_user", false);
        }

        public static void setPayingUser(boolean paying) {
            putBoolean("paying_user", paying);
        }

        /**
         * A different class from the top-level Account, though both touch login data.
         */
        public static final class Account {
            public static String getEmail() {
                return getString(KEY_EMAIL, null);
            }

            public static void setEmail(CharSequence email) {
                // Takes any CharSequence; null removes the stored email.
                putString(KEY_EMAIL, getText(email));
            }

            public static void setEmail(String email, boolean verified) {
                // Email and verified flag go out in one apply.
                prefs().edit().putString(KEY_EMAIL, email).putBoolean("email_verified", verified).apply();
            }

            public static void setAnonymous(boolean anonymous) {
                putBoolean("anonymous", anonymous);
            }

            public static void setNewAccount(boolean newAccount) {
                putBoolean("new_account", newAccount);
            }

            public static boolean isRegistered() {
                return getBoolean("registered", false);
            }

            public static void setRegistered(boolean registered) {
                // UserAccount.Flags.setRegistrationCompleted writes this same key.
                putBoolean("registered", registered);
            }
        }

        public static final class Brand {
            public static String getBackendId() {
                // Written through brandPrefs.info.
                return getString(KEY_BRAND_BACKEND_ID, null);
            }

            public static String getName() {
                return getString(KEY_BRAND_NAME, null);
            }

            public static String getPicUrl() {
                return getString(KEY_BRAND_PICTURE_URL, null);
            }
        }

        public static final class Device {
            public static String getCarrier() {
                TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
                // Read live from the telephony service rather than stored; null without the
                // service.
                return tm == null ? null : tm.getNetworkOperatorName();
            }

            public static String getDeviceId() {
                return deviceId();
            }

            public static String getDeviceModel() {
                return deviceModel();
            }

            public static String getLocale() {
                // The default locale's toString, e.g. "en_US".
                return Locale.getDefault().toString();
            }

            public static String getOsVersion() {
                return osVersion();
            }
        }

        public static final class Identity {
            public static String getId() {
                return getString(KEY_USER_ID, null);
            }
        }

        public static final class Info {
            public static String getFirstName() {
                return getString("first_name", null);
            }

            public static String getLastName() {
                return getString("last_name", null);
            }

            public static String getNickname() {
                return getString("nickname", null);
            }
        }

        public static final class Login {
            public static long getTimestamp() {
                // Written by App.Login.setLastLoginTime and Timestamps.setLastLoginTime.
                return getLong(KEY_LAST_LOGIN_TIME, 0L);
            }
        }

        public static final class NativeCalls {
            public static void setDisabled(boolean disabled) {
                putBoolean("native_calls_disabled", disabled);
            }
        }

        public static final class NativeImport {
            public static void setEnabled(boolean enabled) {
                putBoolean("native_import_enabled", enabled);
            }
        }

        public static final class Region {
            public static String getCountryCode() {
                return countryCode();
            }
        }

        public static final class Session {
            public static boolean isLogoutInProgress() {
                return getBoolean("logout_in_progress", false);
            }

            public static void setLogoutInProgress(boolean inProgress) {
                putBoolean("logout_in_progress", inProgress);
            }

            public static boolean isReloginRequired() {
                return getBoolean("relogin_required", false);
            }

            public static void setReloginRequired(boolean required) {
                putBoolean("relogin_required", required);
            }

            public static void setLastUsername(CharSequence username) {
                // Writes the same username key the Identifier getters read.
                putString(KEY_USERNAME, getText(username));
            }

            public static final class PendingSignup {
                public static void set(boolean pending) {
                    putBoolean("pending_signup", pending);
                }
            }
        }

        public static final class SipLogging {
            public static boolean isEnabled() {
                return getBoolean("sip_logging_enabled", false);
            }

            public static void setEnabled(boolean enabled) {
                putBoolean("sip_logging_enabled", enabled);
            }
        }
    }

    public static final class UserAccount {
        public static final class Flags {
            public static void setProfileCreated(boolean created) {
                putBoolean("profile_created", created);
            }

            public static void setRegistrationCompleted(boolean completed) {
                putBoolean("registered", completed); // what Session.isRegistered reads (User.Account)
            }

            public static void setUsernameActivationEnabled(boolean enabled) {
                putBoolean("username_activation_enabled", enabled);
            }

            /**
             * Whether the given email goes out with the request: only a non-empty one, and only when sending
             * emails is switched on (defValue when never set).
             */
            public static boolean shouldSendEmail(String email, boolean defValue) {
                // The && stops at an empty email, so "" or null gives false without reading
                // storage; a non-empty email with send_email never set gives defValue.
                return !TextUtils.isEmpty(email) && getBoolean("send_email", defValue);
            }
        }

        public static final class Login {
            public static String getPassword() {
                return getString("password", null);
            }

            public static void clearPassword() {
                remove("password");
            }

            /**
             * The user's own number: the one the profile keeps for the account.
             */
            public static String getPhoneNumber() {
                // Comes from the running service's profile, not from storage.
                return TFService.getTFInstance().getProfile().getPingerNumber();
            }

            public static String getUsername() {
                return getString(KEY_USERNAME, null);
            }
        }
    }

    public static final class UserInfo {
        public static final class Account {
            public static String getUsername() {
                return getString(KEY_USERNAME, null);
            }
        }
    }

    public static final class VOICEMAIL {
        public static final class SOURCE {
            public static void set(String source) {
                putString("voicemail_source", source);
            }
        }
    }

    public static final class Voice {
        /**
         * The statistics snapshot of the last call, when one was kept.
         */
        public static <T> T getLastCallStats() {
            // Same key as callStatistics.getSnapshot.
            return getObject(KEY_CALL_STATS);
        }

        public static boolean isAlwaysShowCallQuality() {
            return getBoolean("always_show_call_quality", false);
        }

        public static void setAlwaysShowCallQuality(boolean show) {
            putBoolean("always_show_call_quality", show);
        }

        public static boolean isEnabled() {
            return getBoolean("voice_enabled", false);
        }

        public static void markRefreshNeeded() {
            putBoolean("voice_refresh_needed", true);
        }

        public static void setFeedbackShown(boolean shown) {
            putBoolean("voice_feedback_shown", shown);
        }

        public static void setLastSipCallId(String callId) {
            putString("last_sip_call_id", callId);
        }
    }

    public static final class Voicemail {
        /** The stored greetings (their labels are checked against a new label). */
        public static String getGreetingLabel() {
            // Returns the whole greetings string, under the same key as Greetings.get, not one
            // label.
            return getString(KEY_GREETINGS, null);
        }

        public static final class TranscriptionUpsell {
            public static void setDismissed(boolean dismissed) {
                putBoolean("transcription_upsell_dismissed", dismissed);
            }
        }

        public static final class Trial {
            public static SubscriptionStatus getStatus() {
                return voicemailTrialStatus();
            }

            public static boolean isStarted() {
                return getBoolean(KEY_VOICEMAIL_TRIAL_STARTED, false);
            }

            /**
             * Starting the trial also records when it started.
             */
            public static void setStarted(boolean started) {
                // Flag and start time go out in one apply; setting false leaves the old start
                // time, which getStartTime still returns.
                SharedPreferences.Editor editor = prefs().edit().putBoolean(KEY_VOICEMAIL_TRIAL_STARTED, started);
                if (started) {
                    editor.putLong(KEY_VOICEMAIL_TRIAL_START_TIME, System.currentTimeMillis());
                }
                editor.apply();
            }
        }
    }

    public static final class WifiMapping {
        public static long getNextRequestTime() {
            return getLong("wifi_mapping_next_request_time", 0L);
        }

        public static void setNextRequestTime(long time) {
            putLong("wifi_mapping_next_request_time", time);
        }

        public static boolean isRequestInProgress() {
            return getBoolean("wifi_mapping_request_in_progress", false);
        }

        public static void setRequestInProgress(boolean inProgress) {
            putBoolean("wifi_mapping_request_in_progress", inProgress);
        }
    }

    public static final class activityTracker {
        public static void reset() {
            // Removes every key starting with "activity_tracker.".
            removePrefix("activity_tracker.");
        }
    }

    public static final class appPrefs {
        /**
         * Resets what is kept for one launch: whether login or registration was started in it.
         */
        public static void reset() {
            // Both keys go in one apply, so launchPrefs reads both as false afterwards.
            remove("login_started", KEY_REGISTRATION_STARTED);
        }

        public static void setGbMigrated(boolean migrated) {
            putBoolean("gb_migrated", migrated);
        }

        public static void setMigrationPending(boolean pending) {
            putBoolean("migration_pending", pending);
        }

        public static final class countryPrefs {
            public static String getCountryCode() {
                return countryCode();
            }

            public static void setCountryCode(String countryCode) {
                // Same key as store.identity.setCountryCode.
                putString(KEY_COUNTRY_CODE, countryCode);
            }
        }

        public static final class launchPrefs {
            public static boolean isLoginStarted() {
                return getBoolean("login_started", false);
            }

            public static void setLoginStarted(boolean started) {
                putBoolean("login_started", started);
            }

            public static boolean isRegistrationStarted() {
                return getBoolean(KEY_REGISTRATION_STARTED, false);
            }

            public static void setRegistrationStarted(boolean started) {
                putBoolean(KEY_REGISTRATION_STARTED, started);
            }
        }

        public static final class registrationPrefs {
            public static boolean isPending() {
                // Same key as Registration.setRegistrationPending and the instance members.
                return getBoolean(KEY_REGISTRATION_PENDING, false);
            }

            public static void setPending(boolean pending) {
                putBoolean(KEY_REGISTRATION_PENDING, pending);
            }

            public static boolean isUseAppPending() {
                return getBoolean("use_app_pending", false);
            }

            public static void setUseAppPending(boolean pending) {
                putBoolean("use_app_pending", pending);
            }
        }
    }

    public static final class appState {
        public static final class session {
            /**
             * Stores the running version code, so the next start of this version is neither a new
             * install nor an upgrade.
             */
            public static void clearUpgradePending() {
                // Stores the running version code; getSavedVersionCode returns 0 until the first
                // call.
                putInt("saved_version_code", PingerApplication.getInstance().getVersionCode());
            }

            public static int getSavedVersionCode() {
                return getInt("saved_version_code", 0);
            }

            public static boolean isRegistrationTracked() {
                return getBoolean("registration_tracked", false);
            }

            public static void markRegistrationTracked() {
                putBoolean("registration_tracked", true);
            }
        }

        public static final class sync {
            public static long getLastSyncTime() {
                return getLong(KEY_LAST_SYNC_TIME, 0L);
            }

            /**
             * Marks the sync as never done (-1).
             */
            public static void resetLastSync() {
                // -1 differs from the 0 returned when the key is absent, here and through
                // lastSyncTime.get, so a reset can be told apart from never stored.
                putLong(KEY_LAST_SYNC_TIME, -1L);
            }
        }
    }

    public static final class aux {
        public static void setContactsSynced(boolean synced) {
            putBoolean("contacts_synced", synced);
        }
    }

    public static final class brandPrefs {
        public static final class info {
            public static void setBackendId(String backendId) {
                putString(KEY_BRAND_BACKEND_ID, backendId);
            }

            public static void setName(String name) {
                putString(KEY_BRAND_NAME, name);
            }

            public static void setPictureUrl(String pictureUrl) {
                putString(KEY_BRAND_PICTURE_URL, pictureUrl);
            }
        }
    }

    public static final class callStatistics {
        public static String getCallType() {
            return getString(KEY_CALL_TYPE, null);
        }

        public static <T> T getSnapshot() {
            return getObject(KEY_CALL_STATS);
        }

        public static void set(String callType, Serializable snapshot) {
            // Type and snapshot are two separate writes; if the snapshot can't be serialized, the
            // new type sits beside the previous snapshot.
            putString(KEY_CALL_TYPE, callType);
            putObject(KEY_CALL_STATS, snapshot);
        }
    }

    public static final class connectivityStatus {
        public static final class status {
            public static void setConnected(boolean connected) {
                // Writes the key App.Connection.canConnect2Gcm reads.
                putBoolean(KEY_CAN_CONNECT_GCM, connected);
            }
        }
    }

    public static final class contactSync {
        public static void setSyncPending(boolean pending) {
            putBoolean("contact_sync_pending", pending);
        }
    }

    public static final class emailStore {
        public static void setPendingEmail(String email) {
            putString("pending_email", email);
        }
    }

    public static final class instance {
        public static final class deviceInfo {
            public static String getUdid() {
                return deviceId();
            }
        }
    }

    public static final class lastPromptTime {
        public static long get() {
            return getLong("last_prompt_time", 0L);
        }
    }

    public static final class lastSyncTime {
        public static long get() {
            return getLong(KEY_LAST_SYNC_TIME, 0L);
        }
    }

    public static final class logSettings {
        public static Level getLogLevel(Level defValue) {
            return parseLevel(getString(KEY_LOG_LEVEL, null), defValue);
        }
    }

    public static final class notifications {
        public static final class settings {
            public static boolean isCarrierBlocked() {
                return getBoolean("carrier_blocked", false);
            }

            public static boolean isInstantReplyEnabled() {
                // From the service's profile, not this store.
                return TFService.getTFInstance().getProfile().isPopupEnabled();
            }

            public static boolean isTextfreeBlocked() {
                return getBoolean("app_blocked", false);
            }
        }
    }

    public static final class numberAssign {
        /**
         * A number selection that was started and not finished.
         */
        public static boolean needsNumberAssignment() {
            // Same key NumberSelection.setInProgress writes.
            return getBoolean(KEY_NUMBER_SELECTION_IN_PROGRESS, false);
        }
    }

    public static final class onboarding {
        public static boolean shouldCreateAccount() {
            return getBoolean(KEY_ACCOUNT_CREATION_PENDING, false);
        }

        public static boolean shouldLogin() {
            // Same key as userPreferences.isLoginPending.
            return getBoolean(KEY_LOGIN_PENDING, false);
        }
    }

    public static final class passwordPrefs {
        public static boolean hasWrongPassword() {
            return getBoolean(KEY_WRONG_PASSWORD, false);
        }

        public static boolean isPasswordPending() {
            return getBoolean("password_pending", false);
        }

        public static void setPasswordPending(boolean pending) {
            putBoolean("password_pending", pending);
        }
    }

    public static final class pendingNotification {
        public static boolean getFlag() {
            return getBoolean("pending_notification_flag", false);
        }

        public static void setFlag(boolean flag) {
            putBoolean("pending_notification_flag", flag);
        }

        public static Pair<String, String> getPair() {
            // An absent half reads as null.
            String first = getString("pending_notification_first", null);
            String second = getString("pending_notification_second", null);
            // Always a pair (of nulls when none is pending): the sync reads both halves.
            return new Pair<String, String>(first, second);
        }

        public static void setPair(String first, String second) {
            SharedPreferences.Editor editor = prefs().edit();
            // Each half is stored or removed on its own, so setPair("k", null) stores the key and
            // drops any earlier display name; both changes share one apply.
            if (first == null) {
                editor.remove("pending_notification_first");
            } else {
                editor.putString("pending_notification_first", first);
            }
            if (second == null) {
                editor.remove("pending_notification_second");
            } else {
                editor.putString("pending_notification_second", second);
            }
            editor.apply();
        }

        public static String getText() {
            return getString("pending_notification_text", null);
        }

        public static void setText(String text) {
            putString("pending_notification_text", text);
        }
    }

    public static final class phonePrefs {
        public static int getMinutesRemaining() {
            return getInt("minutes_remaining", 0);
        }

        public static void setMinutesRemaining(int minutes) {
            putInt("minutes_remaining", minutes);
        }

        public static boolean isCallsToVoicemail() {
            return getBoolean("calls_to_voicemail", false);
        }
    }

    /**
     * A nested class with the same name as the private prefs() method; Java tells them apart
     * because one is a type and the other a method call.
     */
    public static final class prefs {
        public static final class deviceStore {
            public static String getClientId() {
                return clientId();
            }

            public static String getDeviceId() {
                return deviceId();
            }

            public static String getOsVersion() {
                return osVersion();
            }
        }
    }

    public static final class pushRegistration {
        public static String getToken() {
            return getString(KEY_PUSH_TOKEN, null);
        }
    }

    public static final class settings {
        public static final class regionSettings {
            public static String getRegionCode() {
                return countryCode();
            }
        }
    }

    public static final class sinceTimePref {
        public static long get() {
            return getLong(KEY_COMMUNICATIONS_SINCE, 0L);
        }

        public static void set(long since) {
            putLong(KEY_COMMUNICATIONS_SINCE, since);
        }
    }

    public static final class store {
        public static final class flags {
            public static void setFlag(byte flag, boolean value) {
                // The key uses the byte's decimal form: flag 3 is "flag.3" and flag -1 is
                // "flag.-1".
                putBoolean("flag." + flag, value);
            }
        }

        public static final class identity {
            public static String getCountryCode() {
                return countryCode();
            }

            public static void setCountryCode(String countryCode) {
                // Same key as appPrefs.countryPrefs.setCountryCode.
                putString(KEY_COUNTRY_CODE, countryCode);
            }

            /**
             * The country of the SIM, else of the network, else of the device locale.
             */
            public static String getFallbackCountryCode() {
                TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
                // SIM first; a null or empty answer falls through to the network's country.
                String code = tm == null ? null : tm.getSimCountryIso();
                // The network query needs a TelephonyManager, so without one the search goes
                // straight to the locale.
                if (TextUtils.isEmpty(code) && tm != null) {
                    code = tm.getNetworkCountryIso();
                }
                if (TextUtils.isEmpty(code)) {
                    code = Locale.getDefault().getCountry();
                }
                // Uppercased with Locale.US so the mapping is the same under every default locale:
                // "us" gives "US". An empty result is returned as it is, which happens when none
                // of the three sources knows a country.
                return TextUtils.isEmpty(code) ? code : code.toUpperCase(Locale.US);
            }

            public static String getUdid() {
                return deviceId();
            }
        }
    }

    public static final class syncState {
        public static long getSentCount() {
            return getLong("sync_sent_count", 0L);
        }

        public static void setSentCount(long count) {
            putLong("sync_sent_count", count);
        }

        public static void setReceivedCount(long count) {
            putLong("sync_received_count", count);
        }
    }

    public static final class timeLimits {
        public static long getOffNetLimit() {
            // Same keys NotificationDismissal writes.
            return getLong("offnet_dismissal_time", 0L);
        }

        public static long getOnNetLimit() {
            return getLong("onnet_dismissal_time", 0L);
        }
    }

    public static final class trackingStore {
        public static int getCounter(String event) {
            // Per-event key: event "x" is counted under "tracking_counter.x".
            return getInt("tracking_counter." + event, 0);
        }

        public static void incrementCounter(String event) {
            // Reads and then writes, so the first call stores 0 + 1 = 1.
            putInt("tracking_counter." + event, getCounter(event) + 1);
        }

        public static long getLastSyncTime() {
            return getLong("tracking_last_sync_time", 0L);
        }

        public static String getTrackingSource() {
            return getString("tracking_source", null);
        }
    }

    public static final class upgradePrefs {
        /**
         * Records when the named event last happened.
         */
        public static void record(String event) {
            // One key per event, e.g. "upgrade_record.x", holding the current millis.
            putLong("upgrade_record." + event, System.currentTimeMillis());
        }
    }

    public static final class upgradeState {
        /**
         * The server address picked on the Servers screen, when it is not the default (empty).
         */
        public static String getServerOverride() {
            // Same persistent key as General.getServerAddress.
            return serverAddress();
        }

        public static boolean isUpgradePending() {
            return getBoolean(KEY_UPGRADE_PENDING, false);
        }

        public static void setUpgradePending(boolean pending) {
            putBoolean(KEY_UPGRADE_PENDING, pending);
        }
    }

    public static final class userPreferences {
        public static boolean isBlocked() {
            return getBoolean("user_blocked", false);
        }

        public static boolean isLoginPending() {
            return getBoolean(KEY_LOGIN_PENDING, false);
        }
    }

    /**
     * Changes made here are held until pendingSave.save() writes them together.
     */
    public static final class userPrefs {
        /**
         * The editor collecting batched writes; null when nothing is pending. Access is guarded by
         * the userPrefs class lock.
         */
        private static SharedPreferences.Editor pending;

        private static synchronized SharedPreferences.Editor pending() {
            // Made on the first batched write after a save. The method is static synchronized, so
            // it takes the same userPrefs.class lock as the setters' blocks.
            if (pending == null) {
                pending = prefs().edit();
            }
            return pending;
        }

        public static final class countryPrefs {
            public static String getCountryCode() {
                return countryCode();
            }
        }

        public static final class legacyFlags {
            public static void setLegacyFlag(boolean flag) {
                synchronized (userPrefs.class) {
                    // Goes only into the pending editor; reads see it after pendingSave.save().
                    pending().putBoolean("legacy_flag", flag);
                }
            }
        }

        public static final class notificationPrivacy {
            public static boolean isPrivacyEnabled() {
                // Reads stored values only: after setPrivacyEnabled(true) and before save(), this
                // still returns the old value.
                return getBoolean("notification_privacy_enabled", false);
            }

            public static void setPrivacyEnabled(boolean enabled) {
                synchronized (userPrefs.class) {
                    // Batched like the other userPrefs setters.
                    pending().putBoolean("notification_privacy_enabled", enabled);
                }
            }

            public static void setPrivacyDismissed(boolean dismissed) {
                synchronized (userPrefs.class) {
                    pending().putBoolean("notification_privacy_dismissed", dismissed);
                }
            }

            public static void setPrivacyMigrated(boolean migrated) {
                synchronized (userPrefs.class) {
                    pending().putBoolean("notification_privacy_migrated", migrated);
                }
            }
        }

        public static final class ownerPrefs {
            public static void setOwnerId(String ownerId) {
                synchronized (userPrefs.class) {
                    // Held with the other batched writes; a null id becomes a removal once saved.
                    pending().putString("owner_id", ownerId);
                }
            }
        }

        public static final class pendingSave {
            public static void save() {
                synchronized (userPrefs.class) {
                    // No pending editor means nothing was batched since the last save, so nothing
                    // happens.
                    if (pending != null) {
                        // Every batched change lands in this one apply.
                        pending.apply();
                        // Cleared so the next batched write starts a fresh editor instead of
                        // reusing this one.
                        pending = null;
                    }
                }
            }
        }
    }

    public static final class userStore {
        public static final class deviceInfo {
            public static String getUdid() {
                return deviceId();
            }
        }

        public static final class firstLaunchFlags {
            public static boolean hasIncomingCalls() {
                return getBoolean("first_launch_incoming_calls", false);
            }

            public static void setIncomingCalls(boolean hasCalls) {
                // Written per direction; hasIncomingCalls reads it back with a false default.
                putBoolean("first_launch_incoming_calls", hasCalls);
            }

            public static boolean hasOutgoingCalls() {
                return getBoolean("first_launch_outgoing_calls", false);
            }

            public static void setOutgoingCalls(boolean hasCalls) {
                putBoolean("first_launch_outgoing_calls", hasCalls);
            }

            public static boolean isFirstLaunchFlagged() {
                return getBoolean("first_launch_flagged", false);
            }

            public static boolean isFirstLaunchRecorded() {
                return getBoolean("first_launch_recorded", false);
            }
        }

        public static final class loginFlags {
            public static boolean isLoginActive() {
                // Login and signup each keep separate active and done flags, all false by default.
                return getBoolean("login_active", false);
            }

            public static void setLoginActive(boolean active) {
                putBoolean("login_active", active);
            }

            public static boolean isLoginDone() {
                return getBoolean("login_done", false);
            }

            public static void setLoginDone(boolean done) {
                putBoolean("login_done", done);
            }

            public static boolean isLoginUser() {
                return getBoolean("login_user", false);
            }

            public static boolean isSignupActive() {
                return getBoolean("signup_active", false);
            }

            public static void setSignupActive(boolean active) {
                putBoolean("signup_active", active);
            }

            public static boolean isSignupDone() {
                return getBoolean("signup_done", false);
            }

            public static void setSignupDone(boolean done) {
                putBoolean("signup_done", done);
            }

            public static boolean isSignupUser() {
                return getBoolean("signup_user", false);
            }
        }

        public static final class settings {
            public static boolean isMessagePreviewShown() {
                return getBoolean("message_preview_shown", false);
            }
        }
    }
}
