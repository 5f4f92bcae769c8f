package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGreetingsRequest extends ApiRequest2 {

    private List<String> greetingIds;
    public DeleteGreetingsRequest(List<String> greetingIds) {
        super(2191, "/voice/voicemail/greetings");
        this.greetingIds = greetingIds;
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
        return "DELETE";
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        final JSONObject object = new JSONObject();
        JSONArray ids = new JSONArray();

        for (String greetId : greetingIds) {
            ids.put(greetId);
        }

        object.put("greetingIds", ids);
        return object;
    }

    @Override
    protected void handleSuccess(JSONObject json, Message msg) throws JSONException, HandleException {
    }
}
