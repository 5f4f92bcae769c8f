/*
 * Reads the account's username with a bodiless GET and puts it on msg.obj as a plain String rather
 * than a result object. A missing "username" key makes getString throw JSONException.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API call to fetch account username.
 */
public class GetUsernameRequest extends RestApiRequest {

	public GetUsernameRequest() {
		super(2153, "/account/username");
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
		return "GET";
	}

	@Override
	protected JSONObject getPayload() throws JSONException {
		return null;
	}

	@Override
	protected void handleResult(JSONObject data, Message msg) throws JSONException, HandleException {
		msg.obj = data.getString("username");
	}
}
