/*
 * Typed getters and setters over two preference stores inherited from Settings, `preferences` and
 * `persistentPreferences`, plus one private file for a voicemail greeting. Nearly every setter
 * opens an editor, writes a single key and hands the editor to EditorCompat.apply, while the two
 * invite setters call commit() instead. Getters return a fixed default when a key is absent, often
 * -1, Integer.MIN_VALUE or null as a "never set" sentinel. Composite values are stored as JSON
 * text: StoredPair and StoredState through their own readJson/writeJson, and CallStatistics
 * through a JsonConverter that skips a few named fields. The timestamp and launch-flag setters
 * call StateHelper.notifyChange before they write.
 */
package com.galvidex.ppa.store;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.store.Settings;
import com.galvidex.voice.system.CallStatistics;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CostsParser;
import app.core.DebugFlags;
import unnamed.EditorCompat;
import unnamed.Expect;
import app.core.AppLogger;
import app.core.IoUtils;
import unnamed.ExclusionStrategy;
import unnamed.FieldInfo;
import unnamed.JsonBuilder;
import unnamed.JsonConverter;
import unnamed.StateHelper;

/**
 * Each accessor pairs a getter and a setter on the same literal key, so renaming a key in one
 * without the other makes the getter fall back to its default.
 */
public class TFSettings extends Settings {

    /**
     * Kept only in memory: getApiHost copies it into "api_host" the first time that key is
     * missing, and after that the stored value wins over any later change made here.
     */
    private String defaultApiHost = "api.galvidex.com";

    public static TFSettings getSettings() {
        // Casts the shared instance returned by Settings.getInstance, so it throws
        // ClassCastException if that instance is not a TFSettings.
        return (TFSettings) getInstance();
    }

    /* Registration Information */
    public boolean isRegSuccessful() {
        return preferences.getBoolean("key_reg_success", false);
    }

    public void setRegSuccessful(boolean registrationSuccess) {
        Editor editor = preferences.edit();
        editor.putBoolean("key_reg_success", registrationSuccess);
        EditorCompat.apply(editor);
    }

    /* Pinger Contact Information */
    public boolean isPingerContactJoined() {
        return preferences.getBoolean("key_log_pinger_contact_joined", false);
    }

    public void setPingerContactJoined(boolean pingerContactJoined) {
        Editor editor = preferences.edit();
        editor.putBoolean("key_log_pinger_contact_joined", pingerContactJoined);
        EditorCompat.apply(editor);
    }

    public void resetWelcomeScreen() {
        Editor editor = persistentPreferences.edit();
        editor.putBoolean("key_log_enter_welcome_screen", false);
        EditorCompat.apply(editor);
    }

    public boolean isWelcomeScreenEntered() {
        // Defaults to true, and resetWelcomeScreen is the only method in this class that writes
        // this key, writing false; until it runs, the screen reads as already entered.
        return persistentPreferences.getBoolean("key_log_enter_welcome_screen", true);
    }

    /* Voice Feedback */
    public void setVoiceFeedbackProbability(float probability) {
        Editor editor = preferences.edit();
        editor.putFloat("key_voice_feedback_probability", probability);
        EditorCompat.apply(editor);
    }

    public float getVoiceFeedbackProbability() {
        // With no stored value the probability is 0.01.
        return preferences.getFloat("key_voice_feedback_probability", 0.01f);
    }

    /* Synchronization */
    public int getSyncState() {
        // A state of 0 is returned when no state has been stored.
        return preferences.getInt("key_sync_state", 0); 
    }

    public void setSyncState(int state) {
        Editor editor = preferences.edit();
        editor.putInt("key_sync_state", state);
        EditorCompat.apply(editor);
    }
    
    public void setSearchContactsSelection(int selection) {
        Editor editor = preferences.edit();
        editor.putInt("key_search_contacts_selection", selection);
        EditorCompat.apply(editor);
    }

    public int getSearchContactsSelection() {
        // Integer.MIN_VALUE marks "never selected", so a stored 0 stays distinguishable from no
        // selection at all.
        return preferences.getInt("key_search_contacts_selection", Integer.MIN_VALUE);
    }

    public void setOnNetContacts(boolean hasOnNetContacts) {
        Editor editor = preferences.edit();
        editor.putBoolean("key_log_on_net_contacts", hasOnNetContacts);
        EditorCompat.apply(editor);
    }

    public boolean isOnNetContacts() {
        return preferences.getBoolean("key_log_on_net_contacts", false);
    }

    /* Balance Information */
    public void setSmsCreditBalance(float balance) {
        Editor editor = preferences.edit();
        editor.putFloat("key_sms_credit_balance", balance);
        EditorCompat.apply(editor);
    }

    public void setCallingCreditBalance(float balance) {
        Editor editor = preferences.edit();
        editor.putFloat("key_calling_credit_balance", balance);
        EditorCompat.apply(editor);
    }

    public float getCallingCreditBalance() {
        // -1 is the "unknown" sentinel, so callers must tell it apart from a real zero balance.
        return preferences.getFloat("key_calling_credit_balance", -1);
    }

    /* Text information */
    public void setNumTextsSent(int inputNumTextsSent) {
        Editor editor = preferences.edit();
        editor.putInt("key_num_texts_sent", inputNumTextsSent);
        EditorCompat.apply(editor);
    }

    public int getNumTextsSent() {
        // -1 means no count has been recorded yet; setNumTextsReceived and its getter follow the
        // same convention.
        return preferences.getInt("key_num_texts_sent", -1);
    }

    public void setNumTextsReceived(int inputNumTextsReceived) {
        Editor editor = preferences.edit();
        editor.putInt("key_num_texts_received", inputNumTextsReceived);
        EditorCompat.apply(editor);
    }

    public int getNumTextsReceived() {
        return preferences.getInt("key_num_texts_received", -1);
    }

    public void setMaxAsymmetry(float maxAsymmetry) {
        Editor editor = preferences.edit();
        editor.putFloat("key_max_asymmetry", maxAsymmetry);
        EditorCompat.apply(editor);
    }


    /* Api Server */
    @Override
    public void setApiHost(String apiHost) {
        // Writes the same "api_host" key that getApiHost reads and seeds.
        Editor editor = preferences.edit();
        editor.putString("api_host", apiHost);
        EditorCompat.apply(editor);
    }

    @Override
    public String getDefaultApiHost() {
        return defaultApiHost;
    }

    public void setDefaultApiHost(String defaultApiHost) {
        this.defaultApiHost = defaultApiHost;
    }

    @Override
    public String getApiHost() {
        // Seeds the stored host from defaultApiHost on first use. Example: default A, the first
        // call stores A; a later setDefaultApiHost(B) still leaves getApiHost returning A until
        // "api_host" is removed.
        if (!preferences.contains("api_host")) {
            setApiHost(defaultApiHost);
        }
        // Reads the key right after the seeding write, so it relies on that write being visible to
        // the next read; the same value is logged and then returned.
        AppLogger.getLogger().log(Level.INFO, "Api Host is " + preferences.getString("api_host", null));

        return preferences.getString("api_host", null);
    }

    public long getTilesSinceReceived() {
        // -1L is returned when no timestamp has been stored; the communications and contacts
        // timestamps use the same sentinel.
        return preferences.getLong("tiles_since_received", -1L);
    }

    public void setTilesSinceReceived(long unix) {
        // The change is reported through StateHelper.notifyChange before the editor writes, so
        // anything reacting to that call runs before the new timestamp is stored.
        StateHelper.notifyChange(getState(), 1);
        Editor editor = preferences.edit();
        editor.putLong("tiles_since_received", unix);
        EditorCompat.apply(editor);
    }

    public long getCommunicationsSince() {
        return preferences.getLong("get_communications_since", -1L);
    }

    public void setCommunicationsSince(long unix) {
        StateHelper.notifyChange(getState(), 1);
        Editor editor = preferences.edit();
        editor.putLong("get_communications_since", unix);
        EditorCompat.apply(editor);
    }

    public long getContactsSince() {
        return preferences.getLong("key_contacts_since", -1L);
    }

    public void setContactsSince(long unix) {
        StateHelper.notifyChange(getState(), 1);
        Editor editor = preferences.edit();
        editor.putLong("key_contacts_since", unix);
        EditorCompat.apply(editor);
    }

    public boolean isApplicationLaunched() {
        // Lives in persistentPreferences, not preferences, like the other launch and first-use
        // flags below.
        return persistentPreferences.getBoolean("key_launch_application", false);
    }

    public void markApplicationLaunched() {
        // markApplicationLaunched only ever writes true; nothing in this class sets the flag back
        // to false.
        StateHelper.notifyChange(getState(), 1);
        Editor editor = persistentPreferences.edit();
        editor.putBoolean("key_launch_application", true);
        EditorCompat.apply(editor);
    }

    public boolean isAppEntered() {
        return persistentPreferences.getBoolean("key_enter_app", false);
    }

    public void setAppEntered(boolean entered) {
        StateHelper.notifyChange(getState(), 1);
        Editor editor = persistentPreferences.edit();
        editor.putBoolean("key_enter_app", entered);
        EditorCompat.apply(editor);
    }

    public boolean isFirstUse() {
        return persistentPreferences.getBoolean("key_first_use", false);
    }

    public void setFirstUse(boolean firstUse) {
        StateHelper.notifyChange(getState(), 1);
        Editor editor = persistentPreferences.edit();
        editor.putBoolean("key_first_use", firstUse);
        EditorCompat.apply(editor);
    }

    public void setSipTraceCount(int state) {
        Editor editor = preferences.edit();
        editor.putInt("send_sip_trace_count", state);
        EditorCompat.apply(editor);
    }

    public int getSipTraceCount() {
        // Starts at 0 when no count has been stored.
        return preferences.getInt("send_sip_trace_count", 0);
    }

    /**
     * Serializes the pair as {"q": primary, "w": secondary} and stores the text under the
     * preference key "q"; a null pair throws NullPointerException at writeJson.
     */
    public void setStoredPair(StoredPair pair) {
        Editor editor = preferences.edit();
        JSONObject json = new JSONObject();
        pair.writeJson(json);
        editor.putString("q",json.toString());
        EditorCompat.apply(editor);
    }

    public StoredPair getStoredPair() {
        // Returns null when nothing has been stored; stored text that is not valid JSON or lacks a
        // field makes the StoredPair constructor throw RuntimeException.
        String string = preferences.getString("q", null);
        if (string == null) {
            return null;
        }
        else {
            return new StoredPair(string);
        }
    }

    public void setStoredState(StoredState state) {
        Editor editor = preferences.edit();
        JSONObject json = new JSONObject();
        state.writeJson(json);
        // The state is stored under the preference key "w", separate from the pair's "q", even
        // though both JSON bodies reuse the letters q and w internally.
        editor.putString("w", json.toString());
        EditorCompat.apply(editor);
    }

    public StoredState getStoredState() {
        String string = preferences.getString("w", null);
        if (string == null) {
            return null;
        } else {
            return new StoredState(string);
        }
    }

    /**
     * Holds a primary string, an ordered array of entries and a secondary string, stored as {"q":
     * primary, "w": [entries...], "e": secondary}. getEntries returns the internal array itself,
     * so writing into it changes this object.
     */
    public static class StoredState {
        private String primary;
        private String[] entries;
        private String secondary;

        public StoredState(String primary, String[] entries, String secondary) {
            this.primary = primary;
            this.entries = entries;
            this.secondary = secondary;
        }

        public String getPrimary() {
            return primary;
        }

        public String[] getEntries() {
            return entries;
        }

        public String getSecondary() {
            return secondary;
        }

        /**
         * Parses the stored text and wraps JSONException in RuntimeException, so getStoredState
         * needs no checked-exception handling.
         */
        protected StoredState(String input) {
            try {
                readJson(new JSONObject(input));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        protected void readJson(JSONObject json) {
            try {
                // org.json's getString and getJSONArray throw when a key is missing, so a record
                // lacking "q", "w" or "e" fails as a whole rather than loading partly.
                primary = json.getString("q");
                JSONArray array = json.getJSONArray("w");
                // The array is sized to the JSON length and filled by index, keeping order:
                // {"q":"a","w":["x","y"],"e":"b"} gives entries ["x","y"].
                entries = new String[array.length()];
                for(int i = 0; i < array.length(); i++) {
                    entries[i] = array.getString(i);
                }
                secondary = json.getString("e");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        protected void writeJson(JSONObject json) {
            try {
                json.put("q", primary);
                // Arrays.asList throws NullPointerException for a null entries array. org.json
                // drops a key whose value is null, so primary and secondary must be non-null for
                // readJson to read the record back.
                json.put("w", new JSONArray(Arrays.asList(entries)));
                json.put("e", secondary);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Two strings stored as {"q": primary, "w": secondary}, with the same wrapping of
     * JSONException into RuntimeException as StoredState.
     */
    public static class StoredPair {
        private String primary;
        private String secondary;

        public StoredPair(String primary, String secondary) {
            this.primary = primary;
            this.secondary = secondary;
        }

        public String getPrimary() {
            return primary;
        }

        public String getSecondary() {
            return secondary;
        }

        protected StoredPair(String input) {
            try {
                readJson(new JSONObject(input));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        protected void readJson(JSONObject json) {
            try {
                primary = json.getString("q");
                secondary = json.getString("w");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        protected void writeJson(JSONObject json) {
            try {
                json.put("q", primary);
                json.put("w", secondary);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public int getDbVersion() {
        // The first call writes 1 and every call returns the stored value; no method in this class
        // writes any other version.
        if (!preferences.contains("key_db_version")) {
            Editor editor = preferences.edit();
            editor.putInt("key_db_version", 1);
            EditorCompat.apply(editor);
        }
        return preferences.getInt("key_db_version", 1);
    }

    public boolean isEulaPopupShown() {
        return preferences.getBoolean("key_eula_popup_shown", false);
    }

    public void setEulaPopupShown(boolean eulaPopupShown) {
        Editor editor = preferences.edit();
        editor.putBoolean("key_eula_popup_shown", eulaPopupShown);
        EditorCompat.apply(editor);
    }

    public boolean isCpuTestRan() {
        return preferences.getBoolean("lbc_cpu_test_ran", false);
    }

    public void markCpuTestRan() {
        Editor editor = preferences.edit();
        editor.putBoolean("lbc_cpu_test_ran", true);
        EditorCompat.apply(editor);
    }

    public void setVoicemailGreetingUrl(String url) {
        Editor editor = preferences.edit();
        editor.putString("key_voicemail_greeting_url", url);
        EditorCompat.apply(editor);
    }

    public Long getVoicemailGreetingUpdated() {
        // The contains check makes an absent key return null, so the -1 default of getLong is
        // never returned from here.
        if (preferences.contains("key_voicemail_greeting_updated")) {
            return preferences.getLong("key_voicemail_greeting_updated", -1);
        } else {
            return null;
        }
    }

    public void setVoicemailGreetingUpdated(Long updated) {
        Editor editor = preferences.edit();
        // Passing null removes the key, which returns the getter to reporting null rather than
        // storing a sentinel.
        if (updated != null) {
            editor.putLong("key_voicemail_greeting_updated", updated);
        } else {
            editor.remove("key_voicemail_greeting_updated");
        }
        EditorCompat.apply(editor);
    }

    public void saveVoicemailGreeting(byte[] data) {
        // Non-null data replaces the whole private file "vmg.wav", since MODE_PRIVATE without
        // append truncates it; null deletes the file instead. An empty array leaves an empty file
        // that getVoicemailGreetingFile still returns.
        if (data != null) {
            OutputStream outputStream = null;
            try {
                outputStream = PingerApplication.getInstance().openFileOutput("vmg.wav", Context.MODE_PRIVATE);
                outputStream.write(data);
                // close is called inside the try so a failure while closing is caught and logged;
                // closeQuietly in finally covers the path where write throws, and a second close
                // on a closed file stream does nothing.
                outputStream.close();
            } catch (IOException e) {
                // The failure is only logged, so the caller gets no signal that the greeting was
                // not saved.
                AppLogger.getLogger().logException(Level.SEVERE, e);
            } finally {
                IoUtils.closeQuietly(outputStream);
            }
        } else {
            PingerApplication.getInstance().deleteFile("vmg.wav");
        }
    }

    public File getVoicemailGreetingFile() {
        // getFileStreamPath resolves the same name in the app's files directory that
        // openFileOutput writes to; null is returned when no greeting file exists.
        File vmg = PingerApplication.getInstance().getFileStreamPath("vmg.wav");
        return vmg.exists() ? vmg : null;
    }

    public int getCallingSeconds() {
        // -1 means no calling seconds have been stored.
        return preferences.getInt("key_calling_seconds", -1);
    }

    public void setCallingSeconds(int callingSeconds) {
        Expect.check(DebugFlags.DEBUG && callingSeconds >= 0, "Cannot set a negative value: " + callingSeconds);
        Editor editor = preferences.edit();
        editor.putInt("key_calling_seconds", callingSeconds);
        EditorCompat.apply(editor);
    }

    public boolean isUpgradePopupShown() {
        return preferences.getBoolean("key_show_upgrade_popup", false);
    }

    public void setUpgradePopupShown(boolean upgradePopupShown) {
        Editor editor = preferences.edit();
        editor.putBoolean("key_show_upgrade_popup", upgradePopupShown);
        EditorCompat.apply(editor);
    }

    public boolean isVoiceBalanceUpdated() {
        return preferences.getBoolean("key_voice_balance_updated", false);
    }

    public void setVoiceBalanceUpdated(boolean voiceBalanceUpdated) {
        Editor editor = preferences.edit();
        editor.putBoolean("key_voice_balance_updated", voiceBalanceUpdated);
        EditorCompat.apply(editor);
    }

    public int getVoiceBalanceReceived() {
        return preferences.getInt("key_voice_balance_received", 0);
    }

    public void setVoiceBalanceReceived(int voiceBalanceReceived) {
        Editor editor = preferences.edit();
        editor.putInt("key_voice_balance_received", voiceBalanceReceived);
        EditorCompat.apply(editor);
    }

    public long getRegistrationCountdownStartTime() {
        return preferences.getLong("key_registration_countdown_start_time", -1);
    }

    public void setRegistrationCountdownStartTime(long startTime) {
        Editor editor = preferences.edit();
        editor.putLong("key_registration_countdown_start_time", startTime);
        EditorCompat.apply(editor);
    }

    public String getDialpadDraft() {
        // Falls back to "" rather than null; because SharedPreferences treats putString with null
        // as a removal, setDialpadDraft(null) also makes this return "". The last-contacted value
        // behaves the same way.
        return preferences.getString("key_dialpad_draft", "");
    }

    public void setDialpadDraft(String draft) {
        Editor editor = preferences.edit();
        editor.putString("key_dialpad_draft", draft);
        EditorCompat.apply(editor);
    }

    public String getDialpadLastContacted() {
        return preferences.getString("key_dialpad_last_contacted", "");
    }

    public void setDialpadLastContacted(String lastContacted) {
        Editor editor = preferences.edit();
        editor.putString("key_dialpad_last_contacted", lastContacted);
        EditorCompat.apply(editor);
    }

    public boolean isSendDeviceCommunications() {
        // Defaults to true, and the only writer in this class stores false, so once disabled it
        // stays off unless the key is cleared elsewhere.
        return persistentPreferences.getBoolean("key_send_device_communications", true);
    }

    public void disableSendDeviceCommunications() {
        Editor editor = persistentPreferences.edit();
        editor.putBoolean("key_send_device_communications", false);
        EditorCompat.apply(editor);
    }

    public void setVoiceFeedbackRequest(String request) {
        Editor editor = preferences.edit();
        editor.putString("key_voice_feedback_request", request);
        EditorCompat.apply(editor);
    }

    public String getVoiceFeedbackRequest() {
        return preferences.getString("key_voice_feedback_request", null);
    }

    public boolean isErrorReportingEnabled() {
        return preferences.getBoolean("key_error_reporting_enabled", false);
    }

    public void setErrorReportingEnabled(boolean enabled) {
        Editor editor = preferences.edit();
        editor.putBoolean("key_error_reporting_enabled", enabled);
        EditorCompat.apply(editor);
    }

    public String getSkuName() {
        // The SKU name and both country-code values live in persistentPreferences rather than
        // preferences.
        return persistentPreferences.getString("key_sku_name", null);
    }

    public void setSkuName(String skuName) {
        Editor editor = persistentPreferences.edit();
        editor.putString("key_sku_name", skuName);
        EditorCompat.apply(editor);
    }

    public String getFoundCc() {
        return persistentPreferences.getString("key_found_cc", null);
    }

    public void setFoundCc(String cc) {
        Editor editor = persistentPreferences.edit();
        editor.putString("key_found_cc", cc);
        EditorCompat.apply(editor);
    }

    public String getSelectedCc() {
        return persistentPreferences.getString("key_selected_cc", null);
    }

    public void setSelectedCc(String lastCc) {
        Editor editor = persistentPreferences.edit();
        editor.putString("key_selected_cc", lastCc);
        EditorCompat.apply(editor);
    }
    
    public void setUncaughtException(String uncaughtException) {
        Editor editor = preferences.edit();
        // A null argument clears the stored text so getUncaughtException returns null again; a
        // non-null one overwrites any earlier text.
        if(uncaughtException != null) {
            editor.putString("key_uncaught_exception", uncaughtException);
        } else {
            editor.remove("key_uncaught_exception");
        }
        EditorCompat.apply(editor);
    }

    public String getUncaughtException() {
        return preferences.getString("key_uncaught_exception", null);
    }

    public void setUncaughtExceptionCount(int uncaughtExceptionCount) {
        Editor editor = preferences.edit();
        editor.putInt("key_uncaught_exception_count", uncaughtExceptionCount);
        EditorCompat.apply(editor);
    }

    public int getUncaughtExceptionCount() {
        // Defaults to 0; counting is up to callers, who must read, add one and set back, which is
        // not atomic across threads.
        return preferences.getInt("key_uncaught_exception_count", 0);
    }

    public void saveLastCallStatistics(CallStatistics callStatistics, String incoming) {
        // Both the save and the load build a converter with the same exclusion strategy, so the
        // three skipped fields are never written and are not restored on load. The call type is
        // put in the same editor, so both keys are saved in one batch.
        JsonConverter jsonConverter = new JsonBuilder().withExclusionStrategy(new CallStatisticsExclusionStrategy()).build();
        Editor editor = preferences.edit();
        editor.putString("key_last_call_statistics", jsonConverter.toJson(callStatistics));
        editor.putString("key_last_call_type", incoming);
        EditorCompat.apply(editor);
    }

    public int getLoginUsernameVisible() {
        // Returns 0 when nothing has been stored; the setter's check lists 0, 1 and 2 as the
        // accepted states.
        return preferences.getInt("key_login_username_visible", 0);
    }

    public void setLoginUsernameVisible(int state) {
        Expect.check(DebugFlags.DEBUG && (state == 0 || state == 1 || state == 2), "Trying to set an invalid state");
        Editor editor = preferences.edit();
        editor.putInt("key_login_username_visible", state);
        EditorCompat.apply(editor);
    }

    public CallStatistics getLastCallStatistics() {
        JsonConverter jsonConverter = new JsonBuilder().withExclusionStrategy(new CallStatisticsExclusionStrategy()).build();
        // Returns null when no statistics have been saved.
        String json = preferences.getString("key_last_call_statistics", null);
        if (json != null) {
            return jsonConverter.fromJson(json, CallStatistics.class);
        } else {
            return null;
        }
    }

    public String getLastCallType() {
        return preferences.getString("key_last_call_type", null);
    }
    
    /**
     * A non-static inner class, so each instance is tied to the enclosing TFSettings; both
     * call-statistics methods create it from within that instance.
     */
    public class CallStatisticsExclusionStrategy implements ExclusionStrategy {
        private static final String LOGGER_FIELD_STRING = "mLogger";
        private static final String CPU_ARCHITECTURE = "mCpuArchitecture";
        private static final String VERSION_INFO = "mVersionInfo";

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No type is excluded, so only the field-name test below removes anything.
            return false;
        }

        @Override
        public boolean shouldSkipField(FieldInfo fieldAttributes) {
            // Matches by field name alone, so a field named mLogger, mCpuArchitecture or
            // mVersionInfo is skipped in any class the converter walks, not only in CallStatistics
            // itself.
            return fieldAttributes.getName().equals(LOGGER_FIELD_STRING) || fieldAttributes.getName().equals(CPU_ARCHITECTURE) || fieldAttributes.getName().equals(VERSION_INFO);
        }

    }

    public void setSkuNotSupportedPopup(boolean state) {
        Editor editor = preferences.edit();
        editor.putBoolean("key_sku_not_supported_popup", state);
        EditorCompat.apply(editor);
    }

    public boolean isSkuNotSupportedPopup() {
        return preferences.getBoolean("key_sku_not_supported_popup", false);
    }

    public void setSymErrorPopupShown(boolean state) {
        Editor editor = preferences.edit();
        editor.putBoolean("show_sym_error_popup", state);
        EditorCompat.apply(editor);
    }

    public boolean isSymErrorPopupShown() {
        return preferences.getBoolean("show_sym_error_popup", false);
    }

    public void setCommunicationCosts(String costs) {
        Editor editor = preferences.edit();
        editor.putString("key_communication_costs", costs);
        EditorCompat.apply(editor);
    }

    public CostsParser.Costs getCommunicationCosts() {
        // An absent or empty string returns null without parsing; any exception from JSON parsing
        // or CostsParser is logged and also yields null, so null covers both "unset" and
        // "unreadable".
        if (!TextUtils.isEmpty(preferences.getString("key_communication_costs", null))) {
            try {
                return CostsParser.parse(new JSONObject(preferences.getString("key_communication_costs", null)));
            } catch (Exception e) {
                AppLogger.getLogger().logException(Level.SEVERE, e);
            }
        }
        return null;
    }

    public void setDisplayInviteDialog(boolean state) {
        Editor editor = preferences.edit();
        editor.putBoolean("key_display_invite_dialog", state);
        // Uses commit(), which writes synchronously on the calling thread, unlike the setters that
        // go through EditorCompat.apply; setDisplayInviteAtFirstLogin does the same.
        editor.commit();
    }

    public void setDisplayInviteAtFirstLogin(boolean state) {
        Editor editor = persistentPreferences.edit();
        editor.putBoolean("key_display_invite_at_first_login", state);
        editor.commit();
    }

    public boolean isDisplayInviteAtFirstLogin() {
        // Defaults to true, so the first-login invite is wanted until something stores false.
        return persistentPreferences.getBoolean("key_display_invite_at_first_login", true);
    }

    public void setFirstOffNetCall(boolean state) {
        Editor editor = preferences.edit();
        editor.putBoolean("key_first_off_net_call", state);
        EditorCompat.apply(editor);
    }

    public boolean isFirstOffNetCall() {
        // Returns false when the flag has never been stored.
        return preferences.getBoolean("key_first_off_net_call", false);
    }
}
