/*
 * Starts validation of a phone number. getPayload posts the number with an optional validation
 * type and account id, and handleResult wraps the returned request token in a RequestTokenResult
 * on msg.obj. The account id also picks the auth level, so the same field shapes both the body and
 * how the call is authenticated.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a wrapper class for the request to the API which starts the
 * validation of a phone number. The server returns a request token.
 */
public class RequestValidationCodeRequest extends RestApiRequest {

    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    private ValidationType validationType;
    private String accountId;

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        // With a non-empty account id the call uses auth level 2; with a null or empty one it uses
        // level 4, and the id is then also left out of the body.
        return TextUtils.isEmpty(accountId) ? 4 : 2;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("phoneNumber", phoneNumber);

        // validationType is left out when null. Otherwise the enum itself is stored, and its
        // toString supplies the text, "Call" for CALL or "SMS" for SMS.
        if (validationType != null) {
            json.put("validationType", validationType);
        }

        if (!TextUtils.isEmpty(accountId)) {
            json.put("accountId", accountId);
        }

        return json;
    }

    @Override
    protected void handleResult(JSONObject data, Message msg) throws JSONException, HandleException {
        // optString gives an empty string when "requestToken" is missing, so that case yields a
        // result holding "" rather than an exception.
        String requestToken = data.optString("requestToken");

        msg.obj = new RequestTokenResult(requestToken);
    }

    protected RequestValidationCodeRequest() {
        super(0, null);
    }

    /**
     * Holds the request token returned by the server.
     */
    public class RequestTokenResult {
        private String requestToken;

        public RequestTokenResult(String token) {
            this.requestToken = token;
        }
    }

    public enum ValidationType {
        CALL("Call"), SMS("SMS");

        private String type;

        private ValidationType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

}
