/*
 * Builds the https POST body for voice call feedback. The body comes either from a caller-supplied
 * JSON string or from the called number, quality rating, reasons and SIP call ID. getPayload picks
 * the form by whether rawJson is non-empty, and hasRawJson reports the same test.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.galvidex.common.messaging.HandleException;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceFeedbackRequest extends RestApiRequest {

	String[] reasons;
	String rawJson;
	String sipCallId;
	private CallQuality callQuality;
	private String calledPhone;
	
	public VoiceFeedbackRequest(String calledPhone, CallQuality callQuality, String[] reasons, String sipCallId) {
		super(2110, "/voice/feedback");
		
		this.calledPhone = calledPhone;
		this.callQuality = callQuality;
		this.reasons = reasons;
		this.sipCallId = sipCallId;
	}
	
	public VoiceFeedbackRequest(String rawJson) {
		super(2110, "/voice/feedback");
		
		this.rawJson = rawJson;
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
	public JSONObject getPayload() throws JSONException {
		JSONObject ret = null;

		// A non-empty raw string wins even if the other fields are set; otherwise callQuality must
		// be non-null, since toString is called on it.
		if(!TextUtils.isEmpty(rawJson)) {
			ret = JSONObjectInstrumentation.init(rawJson);
		} else {
			ret = new JSONObject();

			ret.put("calledPhone", calledPhone);

			// Null reasons leave out the key, while an empty array sends an empty list.
			if(reasons != null) {
				JSONArray ja = new JSONArray();

				for(String reason : reasons) {
					ja.put(reason);
				}

				ret.put("reasons", ja);
			}

			ret.put("callQuality", callQuality.toString());

			if(!TextUtils.isEmpty(sipCallId)) {
				ret.put("sipCallId", sipCallId);
			}
		}

		return ret;
	}
	
	@Override
	protected void handleResult(JSONObject rawResponse, Message msg)
			throws JSONException, HandleException {
	}
	
	public boolean hasRawJson() {
		return !TextUtils.isEmpty(rawJson);
	}
	
////////////////////////////// ENUMS //////////////////////////////
	
	public enum CallQuality {
		
		EXCELLENT(1),
		GOOD(2),
		ACCEPTABLE(3), 
		POOR(4);
		
		private int score;
		
		CallQuality(int i) {
			score = i;
		}
		
		public int getScore() {
			return score;
		}
		
		/**
		 * Sent as the lowercase name, e.g. POOR becomes "poor"; Locale.US keeps the device locale
		 * from changing the letters.
		 */
		@Override
		public String toString() {
			return name().toLowerCase(Locale.US);
		}
	}
}
