package app.core;

import android.os.Message;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link P2pSipConnectRequest} fetches the P2P SIP config JSON from the backend along with a flag indicating whether
 * SIP tracing is enabled. The whole response JSON is passed on as the config.
 */
public class P2pSipConnectRequest extends RestApiRequest {
	public class P2pSipConnectResult extends Request.RequestRef {

		private String configJson;
		private boolean enableSipTrace;

		public P2pSipConnectResult(String sipConfig, boolean enableSipTrace) {
			this.configJson = sipConfig;
			this.enableSipTrace = enableSipTrace;
		}

		/**
		 * Returns the JSON with the config information.
		 *
		 * @return the JSON with the config information.
		 */
		public String getConfigJson(){
			return configJson;
		}

		public boolean isSipTraceEnabled(){
			return enableSipTrace;
		}
	}

	public P2pSipConnectRequest() {
		super(2171, "/voice/SIP/connect/p2p");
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
		// Sends the app version name and the current platform for the backend to pick a config.
		JSONObject json = new JSONObject();
		json.put("version", TFApplication.getInstance().getVersionName());
		json.put("versionOS", Preferences.App.Platform.getCurrentPlatform());

		return json;
	}

	/**
	 * The full response, enableSIPTrace included, is serialized into configJson, so callers get
	 * every field the backend sends.
	 */
	@Override
	protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
		// Defaults to false when the key is absent.
		boolean enableSipTrace = response.optBoolean("enableSIPTrace", false);
		msg.obj = new P2pSipConnectResult(JSONObjectInstrumentation.toString(response), enableSipTrace);
	}
}
