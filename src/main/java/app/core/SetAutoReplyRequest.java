package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the POST method on autoreply service of the API. There's no return value
 * to the message.
 */
public class SetAutoReplyRequest extends RestApiRequest {

	private AutoReplyMessage settings;

	public SetAutoReplyRequest(AutoReplyMessage settings) {
		super(2186, "/account/autoreply");
		this.settings = settings;
		setBackground(true);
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
		// settings must be non-null here. The body is exactly what toJson() returns.
		return settings.toJson();
	}

	@Override
	protected void handleResult(JSONObject data, Message msg) throws JSONException,
			HandleException {

	}

}
