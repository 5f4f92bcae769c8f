/*
 * Fetches the account's phone number details with a GET to /account/phone that has no body, and
 * parses them into a PhoneNumberInfo placed on the message. handleResult holds all the logic: it
 * normalises the number, turns string flags into booleans and parses the credit balances from
 * strings.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link PhoneNumberInfoRequest} returns information about a users phone number.
 */
public class PhoneNumberInfoRequest extends RestApiRequest {
	/**
	 * Snapshot of the account's phone state. Only the number, the expiry flag and the calling
	 * credit have getters.
	 */
	public class PhoneNumberInfo extends Request.RequestRef {
		private String phoneNumber;
		private boolean expired;

		private float smsCreditBalance;
		private float callingCreditBalance;
		private float asymmetryMax;
		private boolean hasVoice;

		private int numTextsSent;
		private int numTextsReceived;
		private int inviteCount;

		/**
		 * Package-private, so results are only built by handleResult.
		 */
		PhoneNumberInfo(String phoneNumber, boolean expired, float smsCreditBalance,
				float callingCreditBalance, float asymmetryMax, boolean hasVoice,
				int numTextsSent, int numTextsReceived, int inviteCount) {
			this.phoneNumber = phoneNumber;

			this.expired = expired;
			this.smsCreditBalance = smsCreditBalance;
			this.callingCreditBalance = callingCreditBalance;
			this.asymmetryMax = asymmetryMax;
			this.hasVoice = hasVoice;

			this.numTextsSent = numTextsSent;
			this.numTextsReceived = numTextsReceived;
			this.inviteCount = inviteCount;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public boolean isExpired() {
			return expired;
		}

		public float getCallingCreditBalance(){
			return callingCreditBalance;
		}
	}

	private boolean forceRefresh;
	private boolean partOfLogin;

	public PhoneNumberInfoRequest() {
		this(false);
	}

	public PhoneNumberInfoRequest(boolean forceRefresh) {
		super(2096, "/account/phone");

		this.forceRefresh = forceRefresh;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	/**
	 * Marks the request as one of those sent together when the user logs in.
	 */
	public void setPartOfLogin(boolean partOfLogin) {
		this.partOfLogin = partOfLogin;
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
		String phoneNumber = response.getString("phoneNumber");
		// The backend may send an empty string or the text "null". Both become a Java null, so
		// callers only need to test one case.
		if (TextUtils.isEmpty(phoneNumber) || phoneNumber.equals("null")) {
			phoneNumber = null;
		}

		// Only the exact string "1" counts as expired; "0", "true" or any other text reads as
		// false.
		boolean expired = response.getString("isExpired").equals("1");

		// Balances arrive as strings, so "2.50" parses to 2.5f. A missing key gives an empty
		// string, and Float.parseFloat throws NumberFormatException on it.
		float smsCreditBalance = Float.parseFloat(response.optString("smsCreditBalance"));
		float callingCreditBalance = Float.parseFloat(response.optString("callingCreditBalance"));
		float asymmetryMax = Float.parseFloat(response.optString("asymmetryMax"));
		boolean hasVoice = response.getString("hasVoice").equals("1");

		// The counts must be present, because getInt throws JSONException on a missing key. The
		// received count is read from the key "numTextsRec".
		int numTextsSent = response.getInt("numTextsSent");
		int numTextsReceived = response.getInt("numTextsRec");
		int inviteCount = response.getInt("inviteCount");

		// Every value is read before the result is built, so any parse failure leaves msg.obj
		// unset.
		msg.obj = new PhoneNumberInfo(phoneNumber, expired, smsCreditBalance, callingCreditBalance,
				asymmetryMax, hasVoice, numTextsSent, numTextsReceived, inviteCount);
	}
}
