/*
 * Sends a login name, password and device details as an HTTPS POST at auth level 2 to the
 * switchDeviceAndUserAuth endpoint. The payload names the login as email, with accountType, or as
 * username, depending on authType. The JSON reply is read field by field into an AuthResult set on
 * the message, and the token's key is built by decryptString from the static table. After the base
 * error handling, an SSL handshake failure also posts event 1053 to the EventBus.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchUserAuthRequest extends RestApiRequest {
    private String loginName;
    private String authType;
    private String password;
    private String udid;
    private String clientId;
    private String installationId;
    private String version;
    private String versionOS;
    private String device;
    private static final byte[] keyBytes;
    private static int seedOffset;
    // Counters that are stepped alongside the control flow.
    private static int stateA;
    private static int stateB;

    public SwitchUserAuthRequest(String loginName, String password, String udid, String clientId, String installationId, String version, String versionOS, String device) {
        // Defaults authType to "username", so the payload carries a username field.
        this(loginName, password, "username", udid, clientId, installationId, version, versionOS, device);
    }

    public SwitchUserAuthRequest(String loginName, String password, String authType, String udid, String clientId, String installationId, String version, String versionOS, String device) {
        super(1019, "/account/username/switchDeviceAndUserAuth");
        this.authType = authType;
        this.loginName = loginName;
        this.password = password;
        this.udid = udid;
        this.clientId = clientId;
        this.installationId = installationId;
        this.version = version;
        this.versionOS = versionOS;
        this.device = device;
    }

    public String getLoginName() {
        return this.loginName;
    }

    protected String getScheme() {
        return "https";
    }

    protected int getAuthLevel() {
        return 2;
    }

    protected String getRestMethod() {
        return "POST";
    }

    protected JSONObject getPayload() throws JSONException {
        JSONObject params = new JSONObject();
        // authType must not be null, since equals is called on it. Any value other than email or
        // username sends no login field at all, only the password and device fields.
        if(this.authType.equals("email")) {
            params.put("email", this.loginName);
            params.put("accountType", this.authType);
        } else if(this.authType.equals("username")) {
            params.put("username", this.loginName);
        }

        params.put("password", this.password);
        params.put("udid", this.udid);
        params.put("clientId", this.clientId);
        params.put("installationId", this.installationId);
        params.put("version", this.version);
        params.put("versionOS", this.versionOS);
        params.put("device", this.device);
        return params;
    }

    protected void handleResult(JSONObject response, Message message) throws JSONException, HandleException {
        SwitchUserAuthRequest.AuthResult result = new SwitchUserAuthRequest.AuthResult();
        // getString and getInt throw JSONException if accountId, doUpgrade, gid, hasPassword, the
        // token key, reportErrors or uploadLogFile is missing, and then no AuthResult reaches the
        // message.
        result.setAccountId(response.getString("accountId"));
        boolean doUpgrade;
        // doUpgrade is true only for exactly 1; the counter arithmetic in this branch changes only
        // stateA and stateB.
        if(response.getInt("doUpgrade") == 1) {
            int counter = stateA + 53;
            stateB = counter % 128;
            if(counter % 2 != 0) {
                int next = stateA + 49;
                stateB = next % 128;
            }
            doUpgrade = true;
        } else {
            doUpgrade = false;
        }

        result.setDoUpgrade(doUpgrade);
        result.setGid(response.getString("gid"));
        result.setHasPassword(response.getInt("hasPassword"));
        result.setToken(response.getString(decryptString(0, 0, (short)0).intern()));
        result.setReportErrors(response.getInt("reportErrors"));
        result.setUploadLogFile(response.getInt("uploadLogFile"));
        boolean hasTemporaryPassword;
        // optInt gives 0 for a missing key, so hasTemporaryPassword and reportPerf are optional
        // and default to false and 0.
        if(response.optInt("hasTemporaryPassword") == 1) {
            int counter = stateB + 61;
            stateA = counter % 128;
            hasTemporaryPassword = true;
        } else {
            hasTemporaryPassword = false;
        }

        result.setHasTemporaryPassword(hasTemporaryPassword);
        result.setReportPerf(response.optInt("reportPerf"));
        message.obj = result;
    }

    protected void handleError(Throwable error, Message message) {
        // Other errors get only the base handling.
        super.handleError(error, message);
        if(error instanceof SSLHandshakeException) {
            EventBus.getInstance().post(1053);
        }

    }

    // Rebuilds a string from the encoded byte table; each byte is a delta to the previous character.
    private static String decryptString(int indexSeed, int lengthSeed, short valueSeed) {
        // The seeds set the output length (3 minus 3 times lengthSeed), the table index where
        // reading starts (4 minus 3 times indexSeed) and the first character code (112 minus 3
        // times valueSeed).
        int length = 3 - lengthSeed * 3;
        int value = 112 - valueSeed * 3;
        int outIndex = 0;
        byte[] source = keyBytes;
        int inIndex = 4 - indexSeed * 3;
        byte[] chars = new byte[length];
        int last = length - 1;
        int previous = 0;
        int delta = 0;
        boolean hasValue;
        // keyBytes is set in the static initializer, so normally hasValue starts true and the
        // first character is the start value itself. Each later one is the previous value plus the
        // byte at inIndex, minus one.
        if(source == null) {
            previous = inIndex;
            delta = last;
            int counter = stateA + 111;
            stateB = counter % 128;
            hasValue = false;
        } else {
            hasValue = true;
        }

        while(true) {
            if(!hasValue) {
                value = previous + delta - 1;
                inIndex++;
                int counter = stateB + 39;
                stateA = counter % 128;
            }

            // The cast wraps values to -128..127. new String(chars, 0) uses the high-byte
            // constructor, so each char is the byte's low 8 bits; a byte of -1 becomes char 255.
            chars[outIndex] = (byte)value;
            // Stopping after index last yields exactly length characters.
            if(outIndex == last) {
                return new String(chars, 0);
            }

            outIndex++;
            previous = value;
            delta = source[inIndex];
            int counter = stateB + 123;
            stateA = counter % 128;
            hasValue = false;
        }
    }

    static {
        // Runs once at class load, storing the table and starting stateA at 0 and stateB at 1; a
        // rethrown failure surfaces as a class-initialization error.
        try {
            byte[] table = new byte[]{(byte)88, (byte)15, (byte)-13, (byte)-116, (byte)-6, (byte)6};
            keyBytes = table;
            seedOffset = 108;
            stateA = 0;
            stateB = 1;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * This is an inner class, so each instance belongs to an enclosing request, and handleResult
     * creates it that way. It holds the parsed sign-in response.
     */
    public class AuthResult {
        private String accountId;
        private String token;
        private String gid;
        private boolean doUpgrade;
        private boolean hasTemporaryPassword;
        private int retryCount;
        /**
         * These four keep the reply's raw integers, while doUpgrade and hasTemporaryPassword are
         * reduced to booleans.
         */
        private int hasPassword;
        private int reportErrors;
        private int reportPerf;
        private int uploadLogFile;

        public AuthResult() {
        }

        public int getUploadLogFile() {
            return this.uploadLogFile;
        }

        public void setUploadLogFile(int uploadLogFile) {
            this.uploadLogFile = uploadLogFile;
        }

        public int getReportErrors() {
            return this.reportErrors;
        }

        public void setReportErrors(int reportErrors) {
            this.reportErrors = reportErrors;
        }

        public int getReportPerf() {
            return this.reportPerf;
        }

        public void setReportPerf(int reportPerf) {
            this.reportPerf = reportPerf;
        }

        public int getRetryCount() {
            return this.retryCount;
        }

        public void setHasPassword(int hasPassword) {
            this.hasPassword = hasPassword;
        }

        public void setDoUpgrade(boolean doUpgrade) {
            this.doUpgrade = doUpgrade;
        }

        public String getAccountId() {
            return this.accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public String getToken() {
            return this.token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public boolean getHasTemporaryPassword() {
            return this.hasTemporaryPassword;
        }

        public void setHasTemporaryPassword(boolean hasTemporaryPassword) {
            this.hasTemporaryPassword = hasTemporaryPassword;
        }
    }
}
