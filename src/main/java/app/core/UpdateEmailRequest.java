/*
 * Sends a new email address for an account as a background POST whose body holds the address and
 * the numeric account id. It uses auth level 2 and ignores the response.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update email address on server.
 */
public class UpdateEmailRequest extends RestApiRequest {

    private String emailAddress;
    private long accountId;

    public UpdateEmailRequest(String emailAddress, long accountId) {
        super(2195, "/account/email");

        // The checks expect a non-empty address and an account id above zero; an id of 0 or -1
        // fails the second check.
        DebugChecksBase.checkArgument(BuildFlags.DEBUG && (!TextUtils.isEmpty(emailAddress)), "Email address can't be empty");
        DebugChecksBase.checkArgument(BuildFlags.DEBUG && (accountId > 0), "Account id is invalid: " + accountId);

        this.emailAddress = emailAddress;
        this.accountId = accountId;

        setBackground(true);
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        return 2;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("emailAddress", emailAddress);
        // accountId is put as a long, so it goes out as a JSON number rather than a string.
        json.put("accountId", accountId);

        return json;
    }

    @Override
    protected void handleResult(JSONObject data, Message msg)
            throws JSONException, HandleException {
    }

}
