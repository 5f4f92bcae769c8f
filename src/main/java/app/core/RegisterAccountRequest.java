/*
 * Registers an account by POSTing over https to "/account/registerWithLang" as request type 1047,
 * silently and in the background. The protected constructor adds the "cc" and "lang" parameters.
 * The public constructors chain into it and then fill the fields that getPayload writes into the
 * JSON body, together with the device map from collectDeviceInfo. On success, handleResult wraps
 * the returned "userId" and optional "token" in a RegistrationResult placed in msg.obj. A failed
 * SSL handshake also posts event 1053.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.store.Preferences;

import app.core.AppConfig.ContentValuesHelper;

import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAccountRequest extends DeviceInfoRequest {

    private String accountId;
    private String email;
    private String password;
    private String installationId;
    private String device;
    private String udid;
    private String firstName;
    private String lastName;
    private String marketingId;
    private String accountType;

    /**
     * Reads email, account id and password from the enclosing request; the token stays null when
     * the response had none.
     */
    public class RegistrationResult extends ClientSession {
        
        private String token;

        protected RegistrationResult(String clientKey) {
            super(clientKey);
        }
        
        public void setToken(String token) {
            this.token = token;
        }

        public String getEmail() {
            return email;
        }

        public String getAccountId() {
            return accountId;
        }

        public String getPassword() {
            return password;
        }

        public String getToken() {
            return token;
        }
    }
    
    protected RegisterAccountRequest(String countryCode) {
        super(1047, "/account/registerWithLang");

        if (countryCode == null) {
            // Only a null country code is looked up from the application context; a value the
            // caller passes, even an empty one, is used as given.
            countryCode = ContentValuesHelper.getCountryCode(PingerApplication.getInstance().getApplicationContext(), true);
        }
        // Locale.toString yields forms such as "en_US"; only an empty string falls back to the
        // default.
        String lang = Locale.getDefault().toString();
        addParam("cc", countryCode);
        addParam("lang", TextUtils.isEmpty(lang) ? "en-US" : lang);
        setSilent(true);
        setBackground(true);
    }
    
    public RegisterAccountRequest(String accountId, String installationId, String udid, String deviceModel,
            String firstName, String lastName, String countryCode, String marketingId) {
        
        // Delegation has to come first, so the parameters are added before any field is set;
        // email, password and accountType stay null unless a longer constructor sets them.
        this(countryCode);

        this.accountId = accountId;
        this.device = deviceModel;
        this.udid = udid;
        this.installationId = installationId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.marketingId = marketingId;
    }

    public RegisterAccountRequest(String accountId, String installationId, String udid, String deviceModel,
            String firstName, String lastName, String email, String password, String countryCode, String marketingId) {
        this(accountId, installationId, udid, deviceModel, firstName, lastName, countryCode, marketingId);
        this.email = email;
        this.password = password;
    }
    
    public RegisterAccountRequest(String accountId, String installationId, String udid, String deviceModel,
            String firstName, String lastName, String email, String password, String countryCode, String marketingId, String accountType) {
        this(accountId, installationId, udid, deviceModel, firstName, lastName, email, password, countryCode, marketingId);
        this.accountType = accountType;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getScheme() {
        return "https";
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected boolean shouldRetry() {
        return true;
    }
    
    /**
     * Registration runs before there is a user, on the application's own session.
     */
    @Override
    protected int getAuthLevel() {
        return 2;
    }
    
    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject res = new JSONObject();
        // The key is built by decodeBytes with arguments (-1, 0, 0); intern returns the pooled
        // instance of that string.
        res.put(decodeBytes(-1, 0, 0).intern(), accountId);
        
        res.put("installationId", installationId);
        res.put("udid", udid);
        res.put("device", device);
        // JSONObject.put with a null value removes the key, so a null email or password sends no
        // such key. The name fields and marketingId are also left out when they are empty.
        if (!TextUtils.isEmpty(firstName)) {
            res.put("fname", firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            res.put("lname", lastName);
        }
        res.put("timezone", TimeFormatter.getDstOffsets().toJson());
        res.put("email", email);
        res.put("password", password);
        res.put("clientId", Preferences.prefs.deviceStore.getClientId());
        if (!TextUtils.isEmpty(marketingId)) {
            res.put("marketingId", marketingId);
        }
        
        res.put("version", PingerApplication.getInstance().getVersionName());
        res.put("versionOS", Preferences.prefs.deviceStore.getOsVersion());
        // The nested object is attached before it is filled; the parent holds the same reference,
        // so the entries added below still appear in the body.
        JSONObject propsJason = new JSONObject();
        res.put("systemProperties", propsJason);

        {
            Map<String, String> systemProperties = collectDeviceInfo();
            // Values are strings or null, and null values are dropped by put, so a device without
            // a Wi-Fi connection sends no "mac" key.
            for (String propName : systemProperties.keySet()) {
                propsJason.put(propName, systemProperties.get(propName));
            }
        }
        
        if (!TextUtils.isEmpty(accountType)) {
            res.put("accountType", accountType);
        }
                
        return res;
    }
    
    @Override
    protected void handleResult(JSONObject response, Message msg) throws JSONException
    {
        // getString throws JSONException when "userId" is absent, so such a response fails instead
        // of yielding a result; "token" is optional.
        String clientKey = response.getString("userId");
        RegistrationResult res = new RegistrationResult(clientKey);
        if (response.has("token")) {
            res.setToken(response.getString("token"));
        }
        msg.obj = res;
    }
    
    @Override
    protected void dispatchResponse(JSONObject response, Message msg) throws JSONException, HandleException {
        super.dispatchResponse(response, msg);

        // Runs after super.dispatchResponse, so it rewrites whatever -1 the base class left in arg2.
        if( msg.arg2 == -1 ) {
            msg.arg2 = 106;
        }
    }
    
    @Override
    protected void handleError(Throwable e, Message msg) {
        // The base class fills in the error codes first; the handshake case only adds a broadcast
        // event on top of them.
        super.handleError(e, msg);
        
        if (e instanceof javax.net.ssl.SSLHandshakeException) {
            EventBus.getInstance().postEvent(1053);
        }
    }
    private static final byte[] keyBytes;

    static
    {
        keyBytes = new byte[] { 43, -4, -116, -37, -6, 6 };
    }

    // Rebuilds an encoded string: each byte is the previous one plus the next table entry minus one.
    private static String decodeBytes(final int offset, final int lengthAdjust, final int startAdjust) {
        // The output is 3 - 2*lengthAdjust bytes long and its first byte is 112 - 2*startAdjust.
        // The index starts at offset + 4 and is incremented before each table read, so the last
        // read is keyBytes[offset + length + 3], which must stay below 6. With (-1, 0, 0) that
        // read is keyBytes[5].
        int index = offset + 4;
        final int length = 3 - lengthAdjust * 2;
        final byte[] table = keyBytes;
        int value = 112 - startAdjust * 2;
        int position = 0;
        final byte[] array = new byte[length];
        final int last = length - 1;
        int previous = 0;
        int delta = 0;
        boolean storeCurrent;
        if (table == null) {
            previous = value;
            delta = index;
            storeCurrent = false;
        } else {
            storeCurrent = true;
        }
        while (true) {
            if (!storeCurrent) {
                value = previous + delta - 1;
            }
            array[position] = (byte) value;
            index++;
            if (position == last) {
                // With a high byte of 0, this String constructor maps each byte to the char of its
                // unsigned value.
                return new String(array, 0);
            }
            previous = value;
            position++;
            delta = table[index];
            storeCurrent = false;
        }
    }
}
