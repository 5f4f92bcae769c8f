/*
 * Reports a call in progress to the server as an HTTPS POST with auth level 4 under code 2104. It
 * sends the call id and duration taken from the call's statistics. handleResult is empty, so the
 * reply is not parsed.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.voice.PTAPICallBase;

import org.json.JSONException;
import org.json.JSONObject;

public class OngoingCallLogRequest extends RestApiRequest {

    private PTAPICallBase callApi;

    public OngoingCallLogRequest(PTAPICallBase callApi) {
        super(2104, "/log/call/ongoing");
        this.callApi = callApi;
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
        JSONObject body = new JSONObject();

        // The statistics are read when the payload is built, not in the constructor, so the
        // duration is the one current at that moment.
        body.put("callId", callApi.getCallStatistics().getCallId());
        body.put("durationSecs", callApi.getCallStatistics().getCallDurationSeconds());

        return body;
    }

    @Override
    protected void handleResult(JSONObject body, Message message) throws JSONException, HandleException {
    }

}
