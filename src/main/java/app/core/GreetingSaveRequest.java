/*
 * Saves a greeting's details by posting the JSON that the greeting builds for itself to the
 * greeting2 path, as a background request. GreetingMediaUploadRequest sends the audio to a
 * sub-path of the same path. The reply to this request is not read.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class GreetingSaveRequest extends RestApiRequest {
    private GreetingItem greeting;

    public GreetingSaveRequest(GreetingItem greeting) {
        super(2189, "/voice/voicemail/greeting2");
        setBackground(true);
        this.greeting = greeting;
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
        return greeting.toJson();
    }

    @Override
    protected void handleResult(JSONObject json, Message msg) throws JSONException, HandleException {
    }
}
