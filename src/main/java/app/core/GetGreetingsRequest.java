package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGreetingsRequest extends ApiRequest2 {

    public GetGreetingsRequest() {
        super(2188, "/voice/voicemail/greetings");
        setBackground(true);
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
        msg.obj = json.getJSONArray("greetings");
    }
}
