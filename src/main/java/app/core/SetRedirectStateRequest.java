package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetRedirectStateRequest extends ApiRequest2 {

    private int state;

    public SetRedirectStateRequest(int state) {
        super(2174, "/pstn/redirect");
        this.state = state;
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
        return "POST";
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        final JSONObject object = new JSONObject();
        object.put("state", state);
        return object;
    }

    @Override
    protected void handleSuccess(JSONObject json, Message msg) throws JSONException, HandleException {
    }

    public int getState() {
        return state;
    }
}
