/*
 * Starts password recovery for a username and is flagged as a background request. The reply's
 * emailAddress and url are required and phoneNumber is optional. They are copied into a
 * ForgotPasswordResult in msg.obj, which exposes setters only.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordRequest extends RestApiRequest {

    private String username;

    public ForgotPasswordRequest(String username) {
        super(1017, "/account/username/forgotPassword");
        this.username = username;
        setBackground(true);
    }

    @Override
    protected void handleResult(JSONObject obj, Message msg) throws JSONException, HandleException {
        ForgotPasswordResult result = new ForgotPasswordResult();
        result.setEmailAddress(obj.getString("emailAddress"));
        // A missing phoneNumber becomes "" instead of throwing. A missing emailAddress or url
        // throws JSONException.
        result.setPhoneNumber(obj.has("phoneNumber") ? obj.getString("phoneNumber") : "");
        result.setUrl(obj.getString("url"));
        msg.obj = result;
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("username", username);

        return result;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        // Level 2, which AuthorizedApiRequest logs as "application" rather than "user".
        return 2;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    public class ForgotPasswordResult extends Request.RequestRef {

        private String emailAddress;
        private String phoneNumber;
        private String url;

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
