package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRedirectStateRequest extends ApiRequest2 {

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
    protected String getProtocol() {
        return "http";
    }

    @Override
    protected int getTimeout() {
        return 4;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        return null;
    }

    @Override
    protected void handleSuccess(JSONObject json, Message msg) throws JSONException, HandleException {
        msg.obj = new RedirectState(json.getInt("state"));
    }
}
