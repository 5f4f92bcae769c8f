/*
 * Sends an HTTPS GET of /my at auth level 4, fills the given UserProfile from the JSON reply, and
 * puts the reply object itself into the message.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileRequest extends RestApiRequest {
    protected UserProfile consumer;

    public ProfileRequest(UserProfile consumer) {
        super(1021, "/my");
        this.consumer = consumer;
    }

    protected String getScheme() {
        return "https";
    }

    protected int getAuthLevel() {
        return 4;
    }

    protected String getRestMethod() {
        return "GET";
    }

    protected JSONObject getPayload() throws JSONException {
        return null;
    }

    protected void handleResult(JSONObject response, Message message) throws JSONException, HandleException {
        // The profile is filled before message.obj is set, so if fromJson throws, the message gets
        // no reply.
        this.consumer.fromJson(response);
        message.obj = response;
    }
}
