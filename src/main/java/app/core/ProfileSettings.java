/*
 * Extends UserProfile with messaging settings and account data. loadFrom reads them from
 * SharedPreferences with defaults, saveTo writes them back through an editor, and fromJson and
 * toJson exchange profile fields with server JSON. Both JSON methods call the superclass first,
 * and several keys are chosen by build SKU: one set of names for TFA and another for every other
 * build. Pending email values go to the shared emailStore preferences rather than a field, and
 * validation state is persisted as its integer code.
 */
package app.core;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvidex.common.store.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSettings extends UserProfile
{
    private String signature;
    private String pingerNumber;
    private String registeredNumber;
    private boolean notificationsEnabled;
    private String textTonePath;
    private String ringTonePath;
    private boolean autopopulateEnabled;
    private ValidationState validationState;
    private boolean keyImportCallsTexts;
    private boolean popupEnabled;
    private NumberSet numberSet;
    private String email;
    private String registrationToken;
    private LoginIdentity loginIdentity;
    private String formattedNumber;

    /**
     * Only validation state and autopopulate get explicit starting values; the other booleans
     * start false and the strings null until loadFrom runs.
     */
    public ProfileSettings() {
        this.validationState = ValidationState.NOT_AVAILABLE;
        this.autopopulateEnabled = true;
    }

    /**
     * Null or empty input is ignored, so an earlier pending email is never cleared from here.
     */
    private void savePendingEmail(final String email) {
        if (!TextUtils.isEmpty((CharSequence)email)) {
            Preferences.emailStore.setPendingEmail(email);
        }
    }

    /**
     * Shared by fromJson and toJson, so both directions use the same key for the active SKU.
     */
    private String getPendingEmailKey() {
        String s;
        if (SkuManager.getInstance().getSku() == SkuManager.BuildSku.TFA) {
            s = "textfreePendingNotifEmail";
        }
        else {
            s = "pendingVerificationEmail";
        }
        return s;
    }

    @Override
    public void fromJson(final JSONObject jsonObject) throws JSONException {
        super.fromJson(jsonObject);
        if (SkuManager.getInstance().getSku() == SkuManager.BuildSku.TFA) {
            // Inverts a 0/1 flag: 1 gives 0, while 0 or a missing key gives 1. A value of 2 also
            // gives 1 because of the absolute value.
            this.setReverseViralityPrivacy(Math.abs(jsonObject.optInt("textfreeNotificationPrivacy") - 1));
        }
        String s;
        if (SkuManager.getInstance().getSku() == SkuManager.BuildSku.TFA) {
            s = "textfreeNotifEmail";
        }
        else {
            s = "verifiedEmail";
        }
        // optString yields an empty string, not null, when the key is absent.
        this.verifiedEmail = jsonObject.optString(s);
        // A missing key defaults to empty, which savePendingEmail skips.
        this.savePendingEmail(jsonObject.optString(this.getPendingEmailKey(), ""));
    }

    public String getPingerNumber() {
        return this.pingerNumber;
    }

    public String getRegisteredNumber() {
        return this.registeredNumber;
    }

    public String getRingTonePath() {
        return this.ringTonePath;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getTextTonePath() {
        return this.textTonePath;
    }

    public final boolean hasPingerNumber() {
        // "not_set" is a placeholder that counts as no number, the same as null.
        return this.pingerNumber != null && !this.pingerNumber.equals("not_set");
    }

    public final boolean hasRegisteredNumber() {
        // Only null means absent; an empty string still counts as a registered number.
        return this.registeredNumber != null;
    }

    public boolean isAutopopulateEnabled() {
        return this.autopopulateEnabled;
    }

    @Deprecated
    public boolean isKeyImportCallsTexts() {
        return this.keyImportCallsTexts;
    }

    public boolean isNotificationsEnabled() {
        return this.notificationsEnabled;
    }

    public void setNotificationsEnabled(final boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    /**
     * The assigned number as shown to the user; null until a number was assigned in this session.
     */
    public String getFormattedNumber() {
        return this.formattedNumber;
    }

    public void setFormattedNumber(final String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public boolean isPopupEnabled() {
        return this.popupEnabled;
    }

    @Override
    public void loadFrom(final SharedPreferences sharedPreferences) {
        super.loadFrom(sharedPreferences);
        // Each key has its own default for a fresh install. Notifications, autopopulate, popup and
        // key import default to on, both tones to "default_tone", and the signature to empty; the
        // numbers, email and token default to null.
        this.notificationsEnabled = sharedPreferences.getBoolean("notifications", true);
        // The current state's code is the fallback, so a missing key keeps the state as it is. A
        // stored code with no matching constant maps to NOT_AVAILABLE.
        this.validationState = ValidationState.getFromCode(sharedPreferences.getInt("validation_state", this.validationState.code));
        this.textTonePath = sharedPreferences.getString("text_tone", "default_tone");
        this.ringTonePath = sharedPreferences.getString("ring_tone", "default_tone");
        this.autopopulateEnabled = sharedPreferences.getBoolean("autopopulate", true);
        this.signature = sharedPreferences.getString("signature", "");
        this.keyImportCallsTexts = sharedPreferences.getBoolean("key_import_calls_texts", true);
        this.pingerNumber = sharedPreferences.getString("pinger_number", (String)null);
        this.registeredNumber = sharedPreferences.getString("registered_number", (String)null);
        this.popupEnabled = sharedPreferences.getBoolean("popup", true);
        this.email = sharedPreferences.getString("email", null);
        this.registrationToken = sharedPreferences.getString("registration_token", null);
        final String loginUsername = sharedPreferences.getString("login_username", null);
        final String loginPhoneNumber = sharedPreferences.getString("login_phone_number", null);
        // An identity is built when either part was stored; it stays null only when both are
        // absent.
        this.loginIdentity = loginUsername != null || loginPhoneNumber != null ? new LoginIdentity(loginUsername, loginPhoneNumber) : null;
    }

    @Override
    public void saveTo(final SharedPreferences.Editor editor) {
        super.saveTo(editor);
        editor.putInt("validation_state", this.validationState.code);
        editor.putString("text_tone", this.textTonePath);
        editor.putString("ring_tone", this.ringTonePath);
        editor.putBoolean("autopopulate", this.autopopulateEnabled);
        editor.putString("signature", this.signature);
        editor.putString("pinger_number", this.pingerNumber);
        editor.putString("registered_number", this.registeredNumber);
        editor.putBoolean("popup", this.popupEnabled);
        // Editor.putString with null removes the key, so a null email or token makes the next
        // loadFrom return its null default. A null signature comes back as an empty string.
        editor.putString("email", this.email);
        editor.putString("registration_token", this.registrationToken);
        // With no identity both login keys are removed, which loadFrom turns back into a null
        // identity.
        editor.putString("login_username", this.loginIdentity != null ? this.loginIdentity.getUsername() : null);
        editor.putString("login_phone_number", this.loginIdentity != null ? this.loginIdentity.getPhoneNumber() : null);
    }

    public void setAutopopulateEnabled(final boolean autopopulateEnabled) {
        this.autopopulateEnabled = autopopulateEnabled;
    }

    @Override
    public void setPhoneNumber(final String phoneNumber) {
        super.setPhoneNumber(phoneNumber);
        this.savePendingEmail(phoneNumber);
    }

    public void setPingerNumber(final String pingerNumber) {
        this.pingerNumber = pingerNumber;
    }

    /**
     * The number from a phone number lookup; null removes the number.
     */
    public void setPhoneNumberInfo(final PhoneNumberInfoRequest.PhoneNumberInfo phoneNumberInfo) {
        this.setPingerNumber(phoneNumberInfo != null ? phoneNumberInfo.getPhoneNumber() : null);
    }

    public String getEmail() {
        return this.email;
    }

    /**
     * A new address is not verified yet: it is also kept as the pending email.
     */
    public void setEmail(final String email) {
        this.email = email;
        this.savePendingEmail(email);
    }

    /**
     * The session key the account was registered with; null until registration succeeded.
     */
    public String getRegistrationToken() {
        return this.registrationToken;
    }

    public void setRegistrationToken(final String registrationToken) {
        this.registrationToken = registrationToken;
    }

    /**
     * The username and phone number the account last logged in with, or null before any login.
     */
    public LoginIdentity getLoginIdentity() {
        return this.loginIdentity;
    }

    public void setCredentials(final String username, final String phoneNumber) {
        // Always replaces the whole identity; passing either value as null clears that part.
        this.loginIdentity = new LoginIdentity(username, phoneNumber);
    }

    public void setPopupEnabled(final boolean popupEnabled) {
        this.popupEnabled = popupEnabled;
    }

    public void setRegisteredNumber(final String registeredNumber) {
        this.registeredNumber = registeredNumber;
    }

    public void setRingTonePath(final String ringTonePath) {
        this.ringTonePath = ringTonePath;
    }

    public void setSignature(final String signature) {
        this.signature = signature;
    }

    public void setTextTonePath(final String textTonePath) {
        this.textTonePath = textTonePath;
    }

    public void setValidationState(final ValidationState validationState) {
        this.validationState = validationState;
    }

    @Override
    public void toJson(final JSONObject jsonObject) throws JSONException {
        super.toJson(jsonObject);
        if (!TextUtils.isEmpty((CharSequence)this.getPhoneNumber())) {
            jsonObject.put(this.getPendingEmailKey(), (Object)this.getPhoneNumber());
        }
        final String token = Preferences.pushRegistration.getToken();
        // The push block is written only when a token exists. Inside it the token is non-empty, so
        // notificationToken is the token, notificationStatus is 1 and notificationType is "G".
        // Without a token none of the three keys appear.
        if (!TextUtils.isEmpty((CharSequence)token)) {
            String s;
            if (TextUtils.isEmpty((CharSequence)token)) {
                s = "";
            }
            else {
                s = token;
            }
            jsonObject.put("notificationToken", (Object)s);
            int n;
            if (TextUtils.isEmpty((CharSequence)token)) {
                n = 0;
            }
            else {
                n = 1;
            }
            jsonObject.put("notificationStatus", n);
            jsonObject.put("notificationType", (Object)"G");
        }
    }

    @Override
    public String toString() {
        // Leaves out email, registration token and login identity.
        return "TFProfile{validationState=" + this.validationState.name() + ", textTonePath='" + this.textTonePath + '\'' + ", ringTonePath='" + this.ringTonePath + '\'' + ", notificationsEnabled=" + this.notificationsEnabled + "'" + ", autopopulateEnabled=" + this.autopopulateEnabled + "'" + ", popupEnabled=" + this.popupEnabled + "'" + ", signature='" + this.signature + '\'' + ", pingerNumber='" + this.pingerNumber + '\'' + ", registeredNumber='" + this.registeredNumber + '\'' + '}';
    }

    public ProfileSettings.NumberSet getNumberSet() {
        return this.numberSet;
    }

    public void setNumberSet(final ProfileSettings.NumberSet numberSet) {
        this.numberSet = numberSet;
    }

    /**
     * Codes are persisted under validation_state, so renumbering a constant changes how stored
     * profiles load. The one-letter ids are what getFromString matches; the first two constants
     * have neither an id nor an event string.
     */
    public enum ValidationState
    {
        NOT_AVAILABLE(0), 
        NUMBER_POSTED(1), 
        VALID("V", 10, "Phone Number Validated"), 
        PENDING("P", 20, null), 
        CANCELLED("C", 30, "Canceled Registration Process"), 
        DISCONNECTED("D", 40, "Phone Number Disconnected Early"), 
        DENIED("X", 50, "Used Denied Validation"), 
        NO_ANSWER("N", 60, "Validation Call Not Answered"), 
        NO_RESPONSE("R", 70, "No Option Selected"), 
        BUSY("B", 80, "Validation Failed Busy Signal"), 
        OTHER("O", 90, "Validation Failed Unknown Reason"), 
        ERROR("G", -1, "Error During Validation");

        private String id;
        private int code;
        private String eventString;

        /**
         * Used by the first two constants; their null id means getFromString can never return them
         * by a match.
         */
        private ValidationState(final int code) {
            this.code = code;
        }

        private ValidationState(final String id, final int code, final String eventString) {
            this.id = id;
            this.code = code;
            this.eventString = eventString;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Scans the constants in order. A code with no match, such as 15, falls back to
         * NOT_AVAILABLE, while -1 gives ERROR.
         */
        public static ValidationState getFromCode(final int n) {
            final ValidationState[] values = values();
            for (int length = values.length, i = 0; i < length; ++i) {
                final ValidationState validationState = values[i];
                if (validationState.code == n) {
                    return validationState;
                }
            }
            return ProfileSettings.ValidationState.NOT_AVAILABLE;
        }

        /**
         * Matches the one-letter id exactly, so "B" gives BUSY, while null, empty, lowercase or
         * unknown input gives NOT_AVAILABLE. Constants without an id are skipped, so NUMBER_POSTED
         * is never returned.
         */
        public static ValidationState getFromString(final String s) {
            if (!TextUtils.isEmpty((CharSequence)s)) {
                final ValidationState[] values = values();
                for (int length = values.length, i = 0; i < length; ++i) {
                    final ValidationState validationState = values[i];
                    if (!TextUtils.isEmpty((CharSequence)validationState.id) && validationState.id.equals(s)) {
                        return validationState;
                    }
                }
            }
            return ProfileSettings.ValidationState.NOT_AVAILABLE;
        }

        /**
         * Null for NOT_AVAILABLE, NUMBER_POSTED and PENDING.
         */
        public String getEventString() {
            return this.eventString;
        }
    }

    /**
     * Immutable pair of login values; either part may be null, since loadFrom builds one when only
     * one key was stored.
     */
    public static class LoginIdentity
    {
        private final String username;
        private final String phoneNumber;

        public LoginIdentity(String username, String phoneNumber) {
            this.username = username;
            this.phoneNumber = phoneNumber;
        }

        public String getUsername() {
            return this.username;
        }

        public String getPhoneNumber() {
            return this.phoneNumber;
        }
    }

    /**
     * Holds up to four numbers for one contact; getPreferredNumber never picks otherNumber.
     */
    public static class NumberSet
    {
        private String mobileNumber;
        private String homeNumber;
        private String workNumber;
        private String otherNumber;

        public NumberSet(String mobileNumber, String homeNumber, String workNumber, String otherNumber) {
            this.mobileNumber = mobileNumber;
            this.homeNumber = homeNumber;
            this.workNumber = workNumber;
            this.otherNumber = otherNumber;
        }

        public String getMobileNumber() {
            return this.mobileNumber;
        }

        public String getWorkNumber() {
            return this.workNumber;
        }

        /**
         * Tries mobile, then home, then work, skipping null and empty values. With mobile "", home
         * null and work "555" it returns "555"; with all three empty it returns null.
         */
        public String getPreferredNumber() {
            String mobileNumber = null;
            if (!TextUtils.isEmpty((CharSequence)this.mobileNumber)) {
                mobileNumber = this.mobileNumber;
            }
            else if (!TextUtils.isEmpty((CharSequence)this.homeNumber)) {
                mobileNumber = this.homeNumber;
            }
            else if (!TextUtils.isEmpty((CharSequence)this.workNumber)) {
                mobileNumber = this.workNumber;
            }
            return mobileNumber;
        }
    }
}
