/*
 * Holds a user's account profile and moves it between three forms. fromJson reads the server's
 * JSON and toJson writes back a smaller, editable subset. saveTo and loadFrom use
 * SharedPreferences and must share keys and defaults to round-trip, and getters and setters serve
 * the app. Several fields use sentinels: reverseViralityPrivacy -1 means unset, oooAutoReply is 1
 * or 0, and the boxed gender, birth date and age are null when unknown. getAge derives age from
 * the birth date and caches it.
 */
package app.core;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserProfile {

    private String userId;
    private String username;
    private String previousUsername;
    protected String verifiedEmail;
    private String firstName;
    private String lastName;
    private String countryCode;
    private String timeZone;
    private String timeZoneId;
    private Integer genderCode;
    private Long birthDate;
    private String zipCode;
    private Integer age;
    private String location;
    private String locationPref;
    private String phoneNumber;
    private String language;
    /**
     * -1 marks unset: loadFrom defaults to it, and toJson then omits the key.
     */
    private int reverseViralityPrivacy;
    private String profilePicUrl;
    /**
     * Stored as 1 for on and 0 for off; isOooAutoReply and setOooAutoReply convert to and from
     * boolean.
     */
    private int oooAutoReply;
    private boolean hideAds = false;
    /**
     * When true, getLoginName returns forgotPasswordEmail instead of username.
     */
    private boolean isSystemGeneratedUsername;
    private String forgotPasswordEmail;

    private static int decodeCounterB = 1;
    private static int decodeCounterA = 0;

    private static final byte[] ENCODED_BYTES = new byte[]{28, -88, -102, 55, 6, -6};
    private static int decodeSeed = 254;

    /*
     * public members
     */
    public void toJson(JSONObject jsonObject) throws JSONException {
        // Writes only editable fields; timeZoneId goes out under the key timeZone, and gender goes
        // out as its name from getGenderName.
        jsonObject.put("fname", firstName);
        jsonObject.put("lname", lastName);
        jsonObject.put("timeZone", timeZoneId);
        if (genderCode != null) {
            jsonObject.put("gender", getGenderName());
        }
        jsonObject.put("zipCode", zipCode);
        jsonObject.put("language", language);
        if (birthDate != null) {
            // The birth date is kept as epoch milliseconds and sent as a day string from
            // TimeFormatter.
            jsonObject.put("birthday", TimeFormatter.formatDay(new Date(birthDate)));
        }
        if (age != null) {
            jsonObject.put("age", age);
        }
        if (reverseViralityPrivacy != -1) {
            jsonObject.put("reverseViralityPrivacy", reverseViralityPrivacy);
        }
        jsonObject.put("oooAutoReply", oooAutoReply);
    }

    public void fromJson(JSONObject jsonObject) throws JSONException {
        // Only userId and the later optional keys tolerate absence; getString throws JSONException
        // when fname, lname, countryCode, gender, birthday, zipCode or language is missing.
        userId = jsonObject.has("userId") ? jsonObject.getString("userId") : null;
        // An empty string is stored as null, so blanks never reach the getters.
        firstName = TextUtils.isEmpty(jsonObject.getString("fname"))? null : jsonObject.getString("fname");
        lastName = TextUtils.isEmpty(jsonObject.getString("lname"))? null : jsonObject.getString("lname");
        countryCode = TextUtils.isEmpty(jsonObject.getString("countryCode"))? null : jsonObject.getString("countryCode");
        // Only "male" or "female" change genderCode; any other value leaves the previous code in
        // place.
        setGenderFromName(jsonObject.getString("gender"));
        final String birth = jsonObject.getString("birthday");
        // An empty birthday keeps the old birthDate; an unparseable one becomes an
        // IllegalArgumentException carrying the text.
        if (!TextUtils.isEmpty(birth)) {
            try {
                birthDate = TimeFormatter.parseDay(birth);
            } catch (ParseException e) {
                throw new IllegalArgumentException("Cannot parse date only: " + birth, e);
            }
        }
        zipCode = TextUtils.isEmpty(jsonObject.getString("zipCode"))? null : jsonObject.getString("zipCode");
        language = TextUtils.isEmpty(jsonObject.getString("language"))? null : jsonObject.getString("language");
        String strAge = jsonObject.optString("age", null);
        // Age arrives as text; a missing or empty value keeps the current age, and non-numeric
        // text throws NumberFormatException.
        if (!TextUtils.isEmpty(strAge)) {
            age = Integer.parseInt(strAge);
        }
        // optInt gives 0 when the key is missing, not the -1 that loadFrom uses for unset.
        reverseViralityPrivacy = jsonObject.optInt("reverseViralityPrivacy");
        // optString gives an empty string, not null, when the key is missing.
        profilePicUrl = jsonObject.optString("profilePicUrl");
        oooAutoReply = jsonObject.has("oooAutoReply") ? jsonObject.getInt("oooAutoReply") : 0;
        if (jsonObject.has("isSystemGeneratedUsername")) {
            // True only for text that parses to 1, such as "1"; "0" gives false, and non-numeric
            // text throws NumberFormatException. A missing key keeps the old value.
            isSystemGeneratedUsername = !TextUtils.isEmpty(jsonObject.getString("isSystemGeneratedUsername")) && Integer.parseInt(jsonObject.getString("isSystemGeneratedUsername")) == 1;
        }
        if (jsonObject.has("forgotPasswordEmail")) {
            forgotPasswordEmail = jsonObject.getString("forgotPasswordEmail");
        }
    }

    /**
     * Persists every stored field except phoneNumber and location; each key here must match the
     * one loadFrom reads.
     */
    public void saveTo(final SharedPreferences.Editor editor) {
        editor.putString("username", username);
        editor.putString("previous_username", previousUsername);
        editor.putString("first_name", firstName);
        editor.putString("last_name", lastName);
        editor.putString("country_code", countryCode);
        // timeZone and timeZoneId live under separate keys; this one comes from decodeKey, called
        // with the same arguments in loadFrom so both sides agree.
        editor.putString(decodeKey(0, (byte) -1, (short) 0).intern(), timeZone);
        editor.putString("time_zone", timeZoneId);
        // Boxed values go through ContentValuesHelper, which loadFrom also uses to read them back
        // as Integer or Long.
        AppConfig.ContentValuesHelper.putInteger(editor, "gender", genderCode);
        AppConfig.ContentValuesHelper.putLong(editor, "birth_date", birthDate);
        editor.putString("zip_code", zipCode);
        // The persisted location key holds locationPref, which only loadFrom sets; setLocation
        // changes a separate field that is not saved.
        editor.putString("location", locationPref);
        editor.putBoolean("hide_ads", hideAds);
        AppConfig.ContentValuesHelper.putInteger(editor, "age", age);
        editor.putString("language", language);
        editor.putString("verified_email", verifiedEmail);
        editor.putInt("reverse_virality_privacy", reverseViralityPrivacy);
        editor.putString("profile_pic_url", profilePicUrl);
        editor.putInt("ooo_auto_reply", oooAutoReply);
        editor.putBoolean("isSystemGeneratedUsername", isSystemGeneratedUsername);
        editor.putString("user_id", userId);
        editor.putString("forgot_password_email", forgotPasswordEmail);
    }

    public void loadFrom(final SharedPreferences preferences) {
        // Defaults mirror a fresh profile: null strings, false flags, 0 for oooAutoReply and -1
        // for reverseViralityPrivacy.
        userId = preferences.getString("user_id", null);
        username = preferences.getString("username", null);
        previousUsername = preferences.getString("previous_username", null);
        firstName = preferences.getString("first_name", null);
        lastName = preferences.getString("last_name", null);
        countryCode = preferences.getString("country_code", null);
        timeZone = preferences.getString(decodeKey(0, (byte) -1, (short) 0).intern(), null);
        timeZoneId = preferences.getString("time_zone", null);
        genderCode = AppConfig.ContentValuesHelper.getInteger(preferences, "gender");
        birthDate = AppConfig.ContentValuesHelper.getLong(preferences, "birth_date");
        zipCode = preferences.getString("zip_code", null);
        locationPref = preferences.getString("location", null);
        hideAds = preferences.getBoolean("hide_ads", false);
        age = AppConfig.ContentValuesHelper.getInteger(preferences, "age");
        language = preferences.getString("language", null);
        verifiedEmail = preferences.getString("verified_email", null);
        reverseViralityPrivacy = preferences.getInt("reverse_virality_privacy", -1);
        profilePicUrl = preferences.getString("profile_pic_url", null);
        oooAutoReply = preferences.getInt("ooo_auto_reply", 0);
        isSystemGeneratedUsername = preferences.getBoolean("isSystemGeneratedUsername", false);
        forgotPasswordEmail = preferences.getString("forgot_password_email", null);
    }

    /*
     * public accessors
     */

    public void setUserIds(String userId, String timeZone) {
        // Sets userId together with timeZone, not timeZoneId, which only loadFrom fills.
        this.userId = userId;
        this.timeZone = timeZone;
    }

    public String getUsername() {
        return username;
    }

    public String getLoginName() {
        // Accounts with a system-generated username sign in with forgotPasswordEmail, which stays
        // null unless fromJson or loadFrom supplied it.
        return isSystemGeneratedUsername ? forgotPasswordEmail : username;
    }

    public void setUsername(String username) {
        // A leading plus is stripped, so "+123" becomes "123", and previousUsername is cleared; a
        // null username stays null.
        this.username = (username != null && username.startsWith("+")) ? username.substring(1, username.length()) : username;
        this.previousUsername = null;
    }

    public String getPreviousUsername() {
        return previousUsername;
    }

    public void setPreviousUsername(String previousUsername) {
        this.previousUsername = previousUsername;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        String fullname = "";
        // Builds "First Last"; an empty first name still leaves the leading space, as in " Smith",
        // and two empty names give an empty string.
        if (!TextUtils.isEmpty(getFirstName())) {
            fullname += getFirstName();
        }
        if (!TextUtils.isEmpty(getLastName())) {
            fullname += " " + getLastName();
        }
        return fullname;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public Integer getGender() {
        return genderCode;
    }

    public String getGenderName() {
        if (genderCode != null) {
            // Code 1 is male, 2 is female, and any other number is "not specified"; a null code
            // gives null.
            switch (genderCode) {
                case 1:
                    return "male";
                case 2:
                    return "female";
                default:
                    return "not specified";
            }
        }
        return null;
    }

    public void setGenderCode(Integer genderCode) {
        this.genderCode = genderCode;
    }

    public void setGenderFromName(String genderName) {
        // The reverse of getGenderName for two names only; "not specified" or unknown text leaves
        // genderCode unchanged.
        if ("female".equals(genderName)) {
            setGenderCode(2);
        } else if ("male".equals(genderName)) {
            setGenderCode(1);
        }
    }

    public Integer getAge() {
        // Age is derived only when no explicit age is set, and is then cached in the age field, so
        // later calls and saveTo use the stored value.
        if (age == null && getBirthDate() != null) {
            final GregorianCalendar nowCal = new GregorianCalendar();
            final GregorianCalendar bornCal = new GregorianCalendar();
            bornCal.setTimeInMillis(getBirthDate());
            // Subtracting the birth year and day of year from now leaves the whole years lived.
            // Born on day 100 of 1990 with now on day 50 of 2020, the birth year leaves year 30
            // day 50. Going back 100 days lands in year 29, so age is 29.
            nowCal.add(Calendar.YEAR, -bornCal.get(Calendar.YEAR));
            nowCal.add(Calendar.DAY_OF_YEAR, -bornCal.get(Calendar.DAY_OF_YEAR));
            age = nowCal.get(Calendar.YEAR);
        }
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Long getBirthDate() {
        return birthDate;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVerifiedEmail() {
        return verifiedEmail;
    }

    public void setPhoneNumber(String value) {
        phoneNumber = value;
        // A non-empty phone number clears verifiedEmail; null or empty leaves it as it was.
        if ((value != null) && (!TextUtils.isEmpty(value))) {
            verifiedEmail = null;
        }
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getForgotPasswordEmail() {
        return forgotPasswordEmail;
    }

    public void setHideAds(boolean hideAds) {
        this.hideAds = hideAds;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUserId() {
        return userId;
    }

    public void setReverseViralityPrivacy(int reverseViralityPrivacy) {
        this.reverseViralityPrivacy = reverseViralityPrivacy;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public boolean isOooAutoReply() {
        return oooAutoReply == 1;
    }

    public void setOooAutoReply(boolean aWech) {
        this.oooAutoReply = aWech ? 1 : 0;
    }

    // Rebuilds an obfuscated preference key from ENCODED_BYTES.
    private static String decodeKey(int shift, byte step, short stage) {
        // The first byte is 112 - 2*stage, and each later byte is the previous one minus the next
        // table entry minus one, reading from index step + 5 onward, until 3 - 2*shift bytes are
        // built.
        int pos = 0;
        byte[] source = ENCODED_BYTES;
        int cursor = step + 4;
        int value = 112 - (stage * 2);
        int length = 3 - (shift * 2);
        byte[] out = new byte[length];
        if (source == null) {
            int next = decodeCounterA + 35;
            decodeCounterB = next % 128;
            if (next % 2 == 0) {
            }
            value = length + (-value) - 1;
        }
        while (true) {
            out[pos++] = (byte) value;
            if (pos == length) {
                // The String(bytes, hibyte) constructor makes one char per byte with a high byte
                // of 0.
                return new String(out, 0);
            }
            cursor++;
            value = value + (-source[cursor]) - 1;
        }
    }


}
