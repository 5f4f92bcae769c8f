/*
 * Reads the current call redirect state with a bodiless GET to the redirect path. The integer
 * state in the reply is wrapped in a RedirectState and set on the message. SetRedirectStateRequest
 * posts to the same path to change the state.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRedirectStateRequest extends RestApiRequest {

    /**
     * This is a non-static inner class, so it is created through a request instance and keeps a
     * reference to it.
     */
    public class RedirectState {
        int state;
        public RedirectState(int state) {
            this.state = state;
        }
        public int getState() {
            return state;
        }
    }

    public GetRedirectStateRequest() {
        super(2173, "/pstn/redirect");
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
        // A reply without an integer state throws JSONException.
        msg.obj = new RedirectState(json.getInt("state"));
    }
}
