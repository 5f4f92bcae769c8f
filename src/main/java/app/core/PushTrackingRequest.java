/*
 * Reports the outcome of a push test to the backend. PushTrackingInfo carries the test id, the
 * timeout flag, the delay, whether another push arrived and the push type. It converts to JSON and
 * back through toString and fromJson. getPayload adds these values to the inherited payload, plus
 * connection details from stored preferences when a network type has been recorded. Nothing in the
 * reply is used.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.store.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@link PushTrackingRequest} is used to track the push notifications result.
 */
public class PushTrackingRequest extends PushRegistrationRequest {
	/**
	 * Wrapper for push tracking information.
	 */
	public static class PushTrackingInfo {
		private boolean pushTimedOut;
		private double delaySeconds;

		private String testId;
		private boolean gotAnother;
		private PushType pushType;

		public PushTrackingInfo(String testId, boolean pushTimedOut, double delaySeconds, boolean gotAnother, PushType pushType) {
			this.testId = testId;
			this.pushTimedOut = pushTimedOut;
			this.delaySeconds = delaySeconds;
			this.gotAnother = gotAnother;
			this.pushType = pushType;
		}

		/**
		 * Null or empty input gives null. Missing keys fall back to the optString and optBoolean
		 * defaults, and a missing delay becomes NaN through optDouble.
		 */
		public static PushTrackingInfo fromJson(String json) throws JSONException {
			PushTrackingInfo ret = null;

			if (!TextUtils.isEmpty(json)) {
				JSONObject obj = JSONObjectInstrumentation.init(json);

				boolean strict = BuildFlags.DEBUG;
				DebugChecksBase.check(strict && obj.has("testId") && !obj.isNull("testId"), "testId is missing from json");
				DebugChecksBase.check(strict && obj.has("delay") && !obj.isNull("delay"), "delay is missing from json");
				DebugChecksBase.check(strict && obj.has("pushTimedout") && !obj.isNull("pushTimedout"), "pushTimedout is missing from json");
				DebugChecksBase.check(strict && obj.has("gotAnotherOne") && !obj.isNull("gotAnotherOne"), "gotAnotherGCM is missing from json");
				DebugChecksBase.check(strict && obj.has("pushNotificationType") && !obj.isNull("pushNotificationType"), "pushNotificationType is missing from json");

				ret = new PushTrackingInfo(obj.optString("testId"),
				                           obj.optBoolean("pushTimedout"),
				                           obj.optDouble("delay"),
				                           obj.optBoolean("gotAnotherOne"),
				                           PushType.fromString(obj.optString("pushNotificationType")));
			}

			return ret;
		}

		@Override
		public String toString() {
			JSONObject obj = new JSONObject();
			try {
				// These keys match the ones fromJson reads, including the spellings "pushTimedout"
				// and "gotAnotherOne".
				obj.put("delay", delaySeconds);
				obj.put("testId", testId);
				obj.put("pushTimedout", pushTimedOut);
				obj.put("gotAnotherOne", gotAnother);
				obj.put("pushNotificationType", pushType.typeString);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return JSONObjectInstrumentation.toString(obj);
		}

		public String getTestId() {
			return testId;
		}

		public boolean isPushTimedOut() {
			return pushTimedOut;
		}

		public double getDelay() {
			return delaySeconds;
		}

		public boolean hasGotAnother() {
			return gotAnother;
		}

		public PushType getPushType() {
			return pushType;
		}
	}

	private PushTrackingInfo trackingInfo;

	public PushTrackingRequest(PushTrackingInfo trackingInfo) {
		super(2148, "/test/pushNotification/tracking2");
		this.trackingInfo = trackingInfo;
	}

	public PushTrackingInfo getTrackingInfo() {
		return trackingInfo;
	}

	@Override
	protected int getAuthLevel() {
		return 6;
	}

	@Override
	protected JSONObject getPayload() throws JSONException {
		JSONObject json = super.getPayload();
		// trackingInfo and its push type must not be null, because both are dereferenced here.
		json.put("testId", trackingInfo.getTestId());
		json.put("pushNotificationType", trackingInfo.getPushType().typeString);

		// Booleans are sent as 1 or 0, unlike the stored JSON, which keeps true and false.
		json.put("pushTimedout", trackingInfo.isPushTimedOut() ? 1 : 0);
		json.put("delay", trackingInfo.getDelay());

		int connectedNetworkType = Preferences.App.Connection.getConnectedNetwork();
		// Integer.MIN_VALUE marks that no network is recorded, and in that case all four
		// connection keys are left out.
		if (connectedNetworkType != Integer.MIN_VALUE) {
			// Type 0 is reported as "data", and every other type as "wifi".
			json.put("connectedNetworkType", connectedNetworkType == 0 ? "data" : "wifi");
			json.put("connectedNetworkSSID", Preferences.App.Connection.getConnectedNetworkSSID());
			// Seconds since the stored connect event, cut down by integer division, so 12500 ms
			// gives 12.
			json.put("connectedDelay", (System.currentTimeMillis() - Preferences.App.Connection.getConnectedEventTimestamp()) / 1000);
			json.put("canConnect2GCM", Preferences.App.Connection.canConnect2Gcm() ? 1 : 0);
		}

		// gotAnotherOne is sent only for timed-out pushes.
		if (trackingInfo.isPushTimedOut()) {
			json.put("gotAnotherOne", trackingInfo.hasGotAnother() ? 1 : 0);
		}

		return json;
	}

	@Override
	public boolean shouldRetry() {
		return true;
	}

	@Override
	protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
		// NO-OP
	}
}
