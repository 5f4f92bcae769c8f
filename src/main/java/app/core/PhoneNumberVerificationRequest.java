/*
 * Posts a phone number with its purchased, hide-ads and voice flags to /account/phone. It then
 * reports the number and the send-code choice back as a VerificationResult. The flags are sent as
 * the strings "1" or "0". sendCode is never put in the payload; it is only copied into the result.
 * dispatchResponse chooses the success or error path itself before handleResult runs.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link PhoneNumberVerificationRequest} posts a phone number together with its purchased, hide ads and voice flags
 * to the backend.
 */
public class PhoneNumberVerificationRequest extends RestApiRequest {
	public class VerificationResult extends Request.RequestRef {
		private String phoneNumber;
		private boolean codeSent;

		VerificationResult(String phoneNumber, boolean codeSent) {
			this.phoneNumber = phoneNumber;
			this.codeSent = codeSent;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public boolean isCodeSent() {
			return codeSent;
		}
	}

	private String phoneNumber;
	private boolean purchased;
	private boolean hideAds;
	private boolean hasVoice;
	private boolean sendCode;

	public PhoneNumberVerificationRequest(String phoneNumber, boolean purchased, boolean hideAds, boolean hasVoice, boolean sendCode) {
		super(2095, "/account/phone");

		this.phoneNumber = phoneNumber;
		this.purchased = purchased;
		this.hideAds = hideAds;
		this.hasVoice = hasVoice;
		this.sendCode = sendCode;
	}

	public PhoneNumberVerificationRequest(String phoneNumber, boolean sendCode) {
		// Shorthand for a number that is not purchased, shows ads and has voice.
		this(phoneNumber, false, false, true, sendCode);
	}

	public void setSendCode(boolean sendCode) {
		this.sendCode = sendCode;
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
		json.put("phoneNumber", phoneNumber);
		json.put("purchased", purchased ? "1" : "0");
		json.put("hideAds", hideAds ? "1" : "0");
		json.put("hasVoice", hasVoice ? "1" : "0");

		return json;
	}

	@Override
	protected void dispatchResponse(JSONObject response, Message msg) throws JSONException, HandleException {
		// Only the presence of the "success" key matters, whatever its value. Every other reply
		// goes to handleErrorResult.
		if (response.has("success")) {
			handleResult(response, msg);
		} else {
			handleErrorResult(response, msg);
		}
	}

	@Override
	protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
		// Removes every plus sign, so "+1234" becomes "1234". phoneNumber must not be null at this
		// point.
		msg.obj = new VerificationResult(phoneNumber.replace("+", ""), sendCode);
	}
}
