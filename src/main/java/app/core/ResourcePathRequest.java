/*
 * Fetches the stored resource path for one tone type with a GET that has no body, and returns it
 * as a RingtoneChoice.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourcePathRequest extends ToneRequest {
	public ResourcePathRequest(int toneType) {
		super(2112, toneType);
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
	protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
		// When the reply lacks this tone's key, msg.obj is left unset.
		if (response.has(getToneKey())) {
			// The value must be a JSON object, since anything else throws ClassCastException at
			// this cast.
			JSONObject tone = (JSONObject)response.get(getToneKey());
			String path = tone.getString("path");
			msg.obj = new RingtoneChoice(path, toneType);
		}
	}
}
