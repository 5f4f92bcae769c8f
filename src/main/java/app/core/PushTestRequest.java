/*
 * Asks the backend to start a push test and tracks that test locally. The request adds the push
 * type to the inherited payload, and adds the retry count when the app flag is on. The reply gives
 * a test id, a delay and a timeout. handleResult wraps these in a PushTestRecord stamped with the
 * current time, inside a PushTestSchedule that holds the delay in milliseconds. PushTestRecord
 * converts to JSON and back through toString and fromJson, and its time checks tell whether the
 * test window is still open.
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
 * The {@link PushTestRequest} is used to request a push test delay from the backend.
 */
public class PushTestRequest extends PushRegistrationRequest {
	/**
	 * Defines a push test record with the start time and timeout, used to tell whether a push test has finished.
	 */
	public static class PushTestRecord {
		private String testId;
		private long startTime;
		private int timeoutSeconds;
		private int retryCount;
		private boolean gotAnother;
		/**
		 * Null until a delay is recorded; hasDelay and both status checks treat null as no delay.
		 */
		private Long delay;
		private PushType pushType;

		public PushTestRecord(String testId, PushType pushType, int timeoutSeconds, int retryCount, boolean gotAnother, Long delay) {
			this.pushType = pushType;
			this.testId = testId;
			// The construction time is the default start, and fromJson replaces it with the saved
			// value.
			this.startTime = System.currentTimeMillis();
			this.timeoutSeconds = timeoutSeconds;
			this.retryCount = retryCount;
			this.gotAnother = gotAnother;
			this.delay = delay;
		}

		public String getTestId() {
			return testId;
		}

		public void setDelay(Long delay) {
			this.delay = delay;
		}

		public Long getDelay() {
			return delay;
		}

		public boolean hasDelay() {
			return delay != null;
		}

		public void setGotAnother(boolean gotAnother) {
			this.gotAnother = gotAnother;
		}

		public boolean isGotAnother() {
			return gotAnother;
		}

		public long getStartTime() {
			return startTime;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public int getTimeoutSeconds() {
			return timeoutSeconds;
		}

		public int getRetryCount() {
			return retryCount;
		}

		public PushType getPushType() {
			return pushType;
		}

		public static PushTestRecord fromJson(String json) throws JSONException {
			PushTestRecord ret = null;

			// A null or empty string gives a null record rather than an exception.
			if (!TextUtils.isEmpty(json)) {
				JSONObject obj = JSONObjectInstrumentation.init(json);
				boolean strict = BuildFlags.DEBUG;
				DebugChecksBase.check(strict && obj.has("testId") && !obj.isNull("testId"), "testId is missing from json");
				DebugChecksBase.check(strict && obj.has("startTime") && !obj.isNull("startTime"), "startTime is missing from json");
				DebugChecksBase.check(strict && obj.has("timeout") && !obj.isNull("timeout"), "timeout is missing from json");
				DebugChecksBase.check(strict && obj.has("pushNotificationType") && !obj.isNull("pushNotificationType"), "pushNotificationType is missing from json");

				// obj.isNull is also true for a missing key, so a saved record without "delay"
				// comes back with a null delay. getInt("timeout") and getLong("startTime") throw
				// JSONException if their keys are absent.
				ret = new PushTestRecord(obj.optString("testId"),
				                         PushType.fromString(obj.optString("pushNotificationType")),
				                         obj.getInt("timeout"),
				                         obj.optInt("retryCount"),
				                         obj.optBoolean("gotAnother"),
				                         obj.isNull("delay") ? null : obj.optLong("delay"));

				ret.setStartTime(obj.getLong("startTime"));
			}

			return ret;
		}

		@Override
		public String toString() {
			JSONObject obj = new JSONObject();
			try {
				// org.json drops a key whose value is null. A record with no delay is therefore
				// written without "delay", and fromJson reads that back as null.
				obj.put("testId", testId)
				   .put("pushNotificationType", pushType.typeString)
				   .put("startTime", startTime)
				   .put("timeout", timeoutSeconds)
				   .put("retryCount", retryCount)
				   .put("gotAnother", gotAnother)
				   .put("delay", delay);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return JSONObjectInstrumentation.toString(obj);
		}

		public boolean isWithinTimeout(long now) {
			// True only strictly inside the window. With startTime 10000 and a 5 second timeout,
			// now 12000 is inside, while 10000 and 15000 are both outside.
			return !(now <= startTime || now >= (startTime + (timeoutSeconds * 1000L)));
		}

		public boolean isExpiredOrScheduled(long now) {
			return !isWithinTimeout(now) || hasDelay();
		}

		/**
		 * Finished means the window has passed or has not yet begun, and no delay is recorded.
		 * isExpiredOrScheduled is the wider check: it is true when either of those holds.
		 */
		public boolean isFinished(long now) {
			return !isWithinTimeout(now) && !hasDelay();
		}
	}

	public class PushTestSchedule {
		private PushTestRecord record;
		private long delayMillis;

		public PushTestSchedule(PushTestRecord record, long delayMillis) {
			this.record = record;
			this.delayMillis = delayMillis;
		}

		public long getDelayMillis() {
			return delayMillis;
		}

		public PushTestRecord getRecord() {
			return record;
		}
	}

	private int retryCount;
	private PushType pushType;

	/**
	 * retryCount is unboxed, so passing null throws NullPointerException.
	 */
	public PushTestRequest(Integer retryCount, PushType pushType) {
		super(2147, "/test/pushNotification2");
		this.retryCount = retryCount;
		this.pushType = pushType;
	}

	@Override
	protected int getAuthLevel() {
		return 4;
	}

	@Override
	public boolean shouldRetry() {
		return true;
	}

	@Override
	protected JSONObject getPayload() throws JSONException {
		JSONObject json = super.getPayload();
		json.put("pushNotificationType", pushType.typeString);

		// retryCount is sent only when the app flag enables it.
		if (Preferences.App.Flags.isRetryCountEnabled()) {
			json.put("retryCount", retryCount);
		}

		return json;
	}

	@Override
	protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
		boolean strict = BuildFlags.DEBUG;
		DebugChecksBase.check(strict && response.has("testId"), "Missing parameter testId");
		DebugChecksBase.check(strict && response.has("delayTime"), "Missing parameter delayTime");
		DebugChecksBase.check(strict && response.has("timeout"), "Missing parameter timeout");

		// delayTime comes in seconds, so 30 becomes 30000 ms, and a missing key gives 0.
		long delay = response.optLong("delayTime") * 1000L;

		Preconditions2.check(strict && delay > 0L, "delayTime cannot be less than 0: " + delay);
		// A new record starts with gotAnother false, no delay and the current time as its start.
		PushTestRecord record = new PushTestRecord(response.optString("testId"), pushType, response.getInt("timeout"), retryCount, false, null);
		msg.obj = new PushTestSchedule(record, delay);
	}

	@Override
	protected void handleErrorResult(JSONObject response, Message msg) throws JSONException, HandleException {
		super.handleErrorResult(response, msg);

		// On error the parent's handling runs first. msg.obj is then replaced by the delay in
		// milliseconds as a Long, which is 0 when the key is absent.
		long delay = response.optLong("delayTime") * 1000L;
		msg.obj = delay;
	}

	public PushType getPushType() {
		return pushType;
	}
}
