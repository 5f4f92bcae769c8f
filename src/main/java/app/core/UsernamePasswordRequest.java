/*
 * Builds a background HTTPS POST that sends a username, password and email address at auth level
 * 4. dispatchResponse forwards only responses lacking a success key to handleErrorResult, and
 * handleResult is left empty.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class UsernamePasswordRequest extends RestApiRequest {
    private String username, password, emailAddress;

    public UsernamePasswordRequest(String user, String pass, String email) {
        super(1016, "/account/usernameAndPassword");
        username = user;
        password = pass;
        emailAddress = email;
        // Set in the constructor, so every instance starts flagged as background.
        setBackground(true);
    }

    @Override
    protected String getScheme() {
        return "https";
    }
    @Override
    protected int getAuthLevel() {
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("username", username);
        result.put("password", password);
        result.put("emailAddress", emailAddress);
        return result;
    }

    @Override
    protected void dispatchResponse(JSONObject response, Message msg)
            throws JSONException, HandleException {
        // Only a response without a "success" key goes on to handleErrorResult. A response that has
        // one is not processed further here.
        if (!response.has("success")) {
            handleErrorResult(response, msg);
        }
    }

    /**
     * Empty because this class's dispatchResponse does not call it.
     */
    @Override
    protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
    }

    /**
     * Returns the username given to the constructor, not one from the response.
     */
    public String getUsername() {
        return username;
    }
}
