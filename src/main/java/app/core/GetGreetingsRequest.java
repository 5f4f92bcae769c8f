/*
 * Fetches the voicemail greetings with a bodiless GET to the same path that DeleteGreetingsRequest
 * uses, as a background request. The greetings array from the reply becomes the message's obj, and
 * a reply without that array throws JSONException.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGreetingsRequest extends RestApiRequest {

    public GetGreetingsRequest() {
        super(2188, "/voice/voicemail/greetings");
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
        return "GET";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        return null;
    }

    @Override
    protected void handleResult(JSONObject json, Message msg) throws JSONException, HandleException {
        msg.obj = json.getJSONArray("greetings");
    }
}
