/*
 * Ends the session with an https POST to /account/logout (request code 2138, auth level 4) that
 * carries an empty JSON object.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutRequest extends RestApiRequest {

    public LogoutRequest() {
        super(2138, "/account/logout");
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
        // Sends an empty object, unlike the GET requests here, which return null.
        return new JSONObject();
    }

    @Override
    protected void handleResult(JSONObject o, Message msg) throws JSONException, HandleException {
        //NOP
    }

}
