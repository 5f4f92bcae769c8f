/*
 * Fetches SIP connection settings and is marked deprecated. The payload sends the app version name
 * and the current platform. handleResult reads the domain, the voice network and the IP address
 * list into a LegacyPayload, and pairs it with the SIP trace flag.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SipConnectRequest extends RestApiRequest {
	public class SipConnectResult extends Request.RequestRef {
		/**
		 * Public field that callers read directly, since there is no getter.
		 */
		public LegacyPayload sipConfig;
		private boolean enableSipTrace;

		public SipConnectResult(LegacyPayload sipConfig, boolean enableSipTrace) {
			this.sipConfig = sipConfig;
			this.enableSipTrace = enableSipTrace;
		}

		public boolean isSipTraceEnabled(){
			return enableSipTrace;
		}

	}

	public SipConnectRequest() {
		super(2042, "/voice/SIP/connect");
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
		JSONObject json = new JSONObject();
		json.put("version", TFApplication.getInstance().getVersionName());
		json.put("versionOS", Preferences.App.Platform.getCurrentPlatform());

		return json;
	}

	@Override
	protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
		String domain = response.getString("domain");
		String voiceNetwork = response.getString("voiceNetwork");

		// The addresses are copied in order into an array sized from the reply. An empty list
		// gives an empty array, and a missing key throws JSONException.
		JSONArray array = response.getJSONArray("ipAddresses");
		final String[] ips = new String[array.length()];
		for(int i=0; i < array.length(); i++){
			ips[i] = array.getString(i);
		}

		// Tracing stays off unless the reply turns it on.
		boolean enableSipTrace = response.optBoolean("enableSIPTrace", false);

		LegacyPayload sipConfig = new LegacyPayload(domain, ips, voiceNetwork);
		msg.obj = new SipConnectResult(sipConfig, enableSipTrace);
	}
}
