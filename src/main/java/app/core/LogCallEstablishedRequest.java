/*
 * Reports an established call to the server with a POST. The body carries the call id and codec
 * from the call's statistics, the established date and a direction flag. The response is ignored
 * and msg.obj stays unset.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.voice.CallType;
import com.galvidex.voice.PTAPICallBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs an established call on the server.
 */
public class LogCallEstablishedRequest extends RestApiRequest {
	
	private PTAPICallBase call;
	
	public LogCallEstablishedRequest(PTAPICallBase call) {
		super(2103, "/log/call/established");
		this.call = call;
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
		JSONObject json = new JSONObject();
		json.put("callId", call.getCallStatistics().getCallId());
		json.put("codec", call.getCallStatistics().getCodecUsed());
		json.put("startTime", call.getCallEstablishedDate());
		// Only CallType.INCOMING is sent as "1"; every other call type is reported as "0".
		json.put("direction", call.getCallType() == CallType.INCOMING ? "1" : "0");
		return json;
	}

	@Override
	protected void handleResult(JSONObject data, Message msg)
			throws JSONException, HandleException {
	}

}
