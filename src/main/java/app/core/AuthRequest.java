/*
 * Authenticates a user and device against /userAuth, posting user, client, installation and device
 * details as JSON. The reply's gid, userId, token and reporting flags become an AuthResult in
 * msg.obj. One body key is built at runtime by decodeString rather than written as a literal. The
 * constructor marks the request silent, and keepSession is only stored and read back by its
 * accessors.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest extends RestApiRequest
{
    // Encoded data for the payload key produced by decodeString
    private static final byte[] STRING_DATA = {104, 83, -44, -119, -6, 6};
    private static int decodeOffset = 124;
    private static int decodeState = 0;
    private static int decodeStep = 1;

    /**
     * Holds the parsed authentication reply. It is an inner, non-static class, so each instance
     * keeps a reference to its AuthRequest.
     */
    public class AuthResult
    {
        protected AuthResult(String userId, String gid, String token, int reportErrors, int reportPerf, int uploadLogFile)
        {
            this.gid = gid;
            this.userId = userId;
            this.token = token;
            this.reportErrors = reportErrors;
            this.reportPerf = reportPerf;
            this.uploadLogFile = uploadLogFile;
        }

        public String getToken()
        {
            return token;
        }

        public int getReportErrors()
        {
            return reportErrors;
        }

        public String getGid() {
            return gid;
        }

        public int getReportPerf() {
            return reportPerf;
        }

        public int getUploadLogFile() {
            return uploadLogFile;
        }

        private int reportErrors;
        private int reportPerf;
        private int uploadLogFile;
        private String token;
        private String gid;
        private String userId;
    }

    private String userId;
    private String extraValue;
    private String udid;
    private String clientId;
    private String installationId;
    private String versionOS;
    private String device;
    private String version;
    private boolean keepSession;

    public void setKeepSession(boolean keepSession) {
        this.keepSession = keepSession;
    }

    public AuthRequest(String userId, String extraValue, String udid, String clientId, String installationId, String versionOS, String device, String version)
    {
        super(1001, "/userAuth");
        this.userId = userId;
        this.extraValue = extraValue;
        this.udid = udid;
        this.clientId = clientId;
        this.installationId = installationId;
        this.versionOS = versionOS;
        this.device = device;
        this.version = version;
        setSilent(true);
    }

    @Override
    protected void handleResult(JSONObject obj, Message msg) throws JSONException {
        String gid = obj.getString("gid");
        String userId = obj.getString("userId");
        String token = obj.getString("token");
        // reportErrors is required and throws JSONException when missing. reportPerf and
        // uploadLogFile default to 0.
        int reportErrors = obj.getInt("reportErrors");
        int reportPerf = obj.optInt("reportPerf", 0);
        int uploadLogFile = obj.optInt("uploadLogFile", 0);
        AuthResult result = new AuthResult(userId, gid, token, reportErrors, reportPerf, uploadLogFile);
        msg.obj = result;
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        try {
            JSONObject result = new JSONObject();

            result.put("userId", userId);
            // The key is built by decodeString with seeds 0, and intern returns the canonical
            // String instance for it.
            result.put(decodeString((short) 0, 0, 0).intern(), extraValue);
            result.put("udid", udid);
            result.put("clientId", clientId);
            result.put("installationId", installationId);
            result.put("versionOS", versionOS);
            result.put("device", device);
            // TextUtils.isEmpty treats null and "" alike, so either value leaves the version key
            // out.
            if (!TextUtils.isEmpty(version)) {
                result.put("version", version);
            }

            return result;
        } catch(Exception e) {

            // Rethrows the original exception unchanged, so callers still see the JSONException.
            throw e;
        }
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
    protected int getAuthLevel() {
        // Level 2, which AuthorizedApiRequest logs as "application".
        return 2;
    }

    public boolean isKeepSession() {
        return keepSession;
    }

    /**
     * Output length comes from lengthSeed (3 - 3*lengthSeed) and the first byte from startSeed.
     * Each later byte adds data[position] - 1 to the previous one, with position starting at
     * index*2+4 and advancing one entry per byte. String(byte[], int) with a high byte of 0 turns
     * each byte into one char.
     */
    private static String decodeString(short index, int lengthSeed, int startSeed) {
        int length = 3 - lengthSeed * 3;
        int value = 112 - startSeed * 3;
        int position = index * 2 + 4;
        byte[] data = STRING_DATA;
        int written = -1;
        byte[] out = new byte[length];
        int last = length - 1;
        decode: {
            int delta;
            // data always refers to STRING_DATA, so the else branch is the one that runs.
            if (data == null) {
                value = position;
                delta = last;
            } else {
                written++;
                out[written] = (byte) value;
                if (written == last) {
                    break decode;
                }
                delta = data[position];
            }
            while (true) {
                // Arithmetic is done in int, and the cast to byte keeps only the low 8 bits of
                // each value.
                value = value + delta - 1;
                position++;
                int step = decodeStep + 3;
                decodeState = step % 128;
                written++;
                out[written] = (byte) value;
                if (written == last) {
                    break;
                }
                delta = data[position];
            }
        }
        return new String(out, 0);
    }
}
