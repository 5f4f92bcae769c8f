/*
 * Changes the redirect state by posting an integer state to the same path that
 * GetRedirectStateRequest reads. The reply is not parsed. The value sent stays readable through
 * getState.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetRedirectStateRequest extends RestApiRequest {

    private int state;

    public SetRedirectStateRequest(int state) {
        super(2174, "/pstn/redirect");
        this.state = state;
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
        final JSONObject object = new JSONObject();
        object.put("state", state);
        return object;
    }

    @Override
    protected void handleResult(JSONObject json, Message msg) throws JSONException, HandleException {
    }

    public int getState() {
        return state;
    }
}
