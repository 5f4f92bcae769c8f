package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class GreetingSaveRequest extends ApiRequest2 {
    private GreetingItem greeting;

    public GreetingSaveRequest(GreetingItem greeting) {
        super(2189, "/voice/voicemail/greeting2");
        setBackground(true);
        this.greeting = greeting;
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
        return greeting.toJson();
    }

    @Override
    protected void handleSuccess(JSONObject json, Message msg) throws JSONException, HandleException {
    }
}
