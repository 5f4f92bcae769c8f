/*
 * Logs a received push payload by POSTing it to the backend, tagged with a type string chosen from
 * the push provider code. The reply is ignored.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use this request to send a push payload received to server for logging purposes.
 */
public class PushReceivedLogRequest extends RestApiRequest {

	private final int pushProvider;
	private final JSONObject payload;

	public PushReceivedLogRequest(JSONObject payload, int pushProvider) {
		super(2150, "/log/pushNotification/received");
		this.pushProvider = pushProvider;
		this.payload = payload;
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

		json.put("payload", payload);
		// Provider 1063 is labelled "SIP" and 1040 is labelled "GCM". Any other code sends the
		// payload with no "type" key.
		switch (pushProvider) {
			case 1063: {
				json.put("type", "SIP");
			}
			break;
			case 1040: {
				json.put("type", "GCM");
			}
			break;
		}

		return json;
	}

	/**
	 * There is nothing to read from the reply, so msg.obj is left as it was.
	 */
	@Override
	protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
	}
}
