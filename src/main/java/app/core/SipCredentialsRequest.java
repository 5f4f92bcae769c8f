/*
 * Fetches the account's SIP username and password with a GET that has no body, and returns them as
 * a StringPair inside a SipCredentialsResult.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class SipCredentialsRequest extends RestApiRequest {
	public class SipCredentialsResult extends Request.RequestRef<SipCredentialsRequest> {
		public StringPair credentials;

		public SipCredentialsResult(StringPair credentials) {
			this.credentials = credentials;
		}
	}

	public SipCredentialsRequest() {
		super(2036, "/account/phone/SIP");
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
	protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
		// Both keys are required. getString throws JSONException when either is missing, and
		// msg.obj is then left unset.
		String userName = response.getString("username");
		String password = response.getString("password");

		StringPair credentials = new StringPair(userName, password);
		msg.obj = new SipCredentialsResult(credentials);
	}
}
