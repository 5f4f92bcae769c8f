/*
 * Reports the start of a voice call by posting a JSON body over https to the call-begin path under
 * request id 2102. The constructor stores the call and host, and getPayload reads both only when
 * the body is built. handleResult leaves the message untouched, so callers get no parsed data
 * back.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.voice.CallType;
import com.galvidex.voice.PTAPICallBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBeginRequest extends RestApiRequest {

    private PTAPICallBase call;
    private String host;

    public CallBeginRequest(PTAPICallBase call, String host) {
        super(2102, "/voice/call/begin");
        this.call = call;
        this.host = host;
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
        JSONObject object = new JSONObject();
        object.put("callId", call.getCallStatistics().getCallId());
        // The raw number is normalized first, and the normalized form is then formatted with the
        // flag set to true.
        object.put("phoneNumber", AppConfig.PhoneNumberFormatter.format(AppConfig.PhoneNumberFormatter.normalize(call.getPhoneAddress().getNumber()), true));
        object.put("host", host);
        // Both flags are sent as the strings "1" and "0", not as booleans: network is "1" when
        // feature 0 is enabled, and direction is "1" only for incoming calls.
        object.put("network", AppConfig.features.isEnabled(0) ? "1" : "0");
        object.put("direction", call.getCallType() == CallType.INCOMING ? "1" : "0");
        return object;
    }

    @Override
    protected void handleResult(JSONObject json, Message msg) throws JSONException, HandleException {
    }
}
