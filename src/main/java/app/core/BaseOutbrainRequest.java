/*
 * Builds a signed GET request for document recommendations. The constructor fixes the query
 * parameters from the ad type, getUrl picks the endpoint from the test-mode preference, and
 * configure lets the base class prepare the connection before addAuthHeaders attaches an HMAC-SHA1
 * signature over the partner id and the device advertising ID. The demographic and location
 * setters ignore their input, and the response body is wrapped as an AdResponse flagged by whether
 * it references mraid.js.
 */
package app.core;

import android.location.Location;
import android.os.Message;
import android.util.Base64;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// Outbrain Sphere recommendations request, signed with an HMAC-SHA1 authorization header
public class BaseOutbrainRequest extends BaseAdRequest {
    protected String partnerId;
    /**
     * Used in this class only as the HMAC key in addAuthHeaders; it is never added as a query
     * parameter.
     */
    private String secret;

    protected final String prodUrl = "https://sphere.outbrain.com/api/v1/recommendations/documents";
    protected final String devUrl = "https://sphere-dev.outbrain.com/api/v1/recommendations/documents";

    private static final byte[] encodedKey = new byte[]{84, 60, -80, -123};
    private static int flagB = 0;
    private static int flagA = 246;
    private static int flagC = 1;

    protected BaseOutbrainRequest(int messageId, String partnerId, String secret, AdType adType) {
        super(messageId);

        this.partnerId = partnerId;
        this.secret = secret;

        addParameter("limit", adType != AdType.BANNER
                ? decodeKey((short) 0, (short) 0, (short) -1).intern()
                : decodeKey((short) 0, (short) 0, (short) -1).intern());

        // Banners get a 280x160 thumbnail, and every other type, RECT included, gets 280x350.
        String thumbnailSize = adType == AdType.BANNER ? "280x160" : "280x350";

        addParameter("thumbnailSize", thumbnailSize);

        // Only RECT requests carry a settings template.
        if (adType == AdType.RECT) {
            addParameter("settingsTemplate", "sp_1");
        }
    }

    @Override
    protected String getUrl() {
        return AdPreferences.getInstance().isAdTestMode() ? devUrl : prodUrl;
    }

    public BaseOutbrainRequest(String partnerId, String secret, AdType adType) {
        // Public entry point with message id 2100; the protected constructor lets subclasses pass
        // their own id.
        this(2100, partnerId, secret, adType);
    }

    @Override
    public void setAge(int age) {
        // not supported
    }

    @Override
    public void setGender(int gender) {
        // not supported
    }

    @Override
    public void setZip(String zip) {
        // not supported
    }

    @Override
    public void setLocation(Location location) {
        // not supported
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    public void configure(HttpConnection httpClient) throws Exception {
        // The base configuration runs first, and the auth headers are added to the connection it
        // has prepared.
        super.configure(httpClient);

        addAuthHeaders(httpClient);

        AdlibLogger.getInstance().debug(getLogArea(), AdMessageNames.describeEvent(getWhat()) + " request prepared");
    }

    public void addAuthHeaders(HttpConnection httpClient) throws Exception {
        // A null connection is skipped without error, so no auth headers are added.
        if (httpClient != null) {
            // The key is the secret's bytes in the default charset, and the signed message is
            // partnerId, one space, then the advertising ID (for partner p1 and ID abc, that is
            // "p1 abc"). NO_WRAP keeps the Base64 on one line, giving a header such as "SEA
            // p1:<base64>".
            SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(), "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal((partnerId + " " + AdPreferences.getInstance().getGoogleAdvertisingId()).getBytes());
            String encoded = Base64.encodeToString(rawHmac, Base64.NO_WRAP);

            httpClient.addHeader("Authorization", "SEA " + partnerId + ":" + encoded);
            // Sends the same advertising ID that went into the signed message, so the receiver can
            // rebuild the message and check the signature.
            httpClient.addHeader("X-USER-ID", AdPreferences.getInstance().getGoogleAdvertisingId());
        }
    }

    @Override
    protected void parseBody(String body, Message handlerMessage) throws HandleException {
        // check html for mraid js
        handlerMessage.obj = new AdResponse(this, body, body.contains("mraid.js"));
    }

    /**
     * Builds a byte array of length 1 - lengthSeed * 2. The first byte is valueSeed * 2 + 50, and
     * each later byte adds the next encodedKey entry, starting at index indexSeed + 5. The
     * String(byte[], 0) constructor turns each byte into one char with a zero high byte.
     */
    private static String decodeKey(short valueSeed, short lengthSeed, short indexSeed) {
        byte[] result = new byte[1 - lengthSeed * 2];
        byte[] table = encodedKey;
        int position = 0;
        int cnt = indexSeed + 4;
        int key = valueSeed * 2 + 50;
        if (table == null) {
            key = cnt + key;
            flagB = (flagC + 73) % 128;
        }
        while (true) {
            result[position++] = (byte) key;
            if (position == result.length) {
                return new String(result, 0);
            }
            cnt++;
            key += table[cnt];
            flagB = (flagC + 73) % 128;
        }
    }
}
