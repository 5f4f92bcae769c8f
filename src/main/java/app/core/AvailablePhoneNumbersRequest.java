/*
 * Builds a POST that asks the backend for phone numbers that can be claimed, and returns them as
 * an AvailableNumbersResult on the message. The search can use the device location or an area
 * code. The constructor that is used decides which search key getPayload writes: a set location
 * comes first, then a postal or zip code, then the area code. The constructors that take a
 * location or an area code also add a "cc" param of "US", but the no-argument one does not.
 * handleResult copies the returned numbers and any nearby area codes into plain string lists.
 */
package app.core;

import android.location.Location;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link AvailablePhoneNumbersRequest} fetches all the available phone numbers from the backend for a given area
 * code/zip code or location.
 */
public class AvailablePhoneNumbersRequest extends RestApiRequest {
	/**
	 * Result placed in msg.obj. nearbyAreaCodes stays null only when the one-argument constructor
	 * builds it, because handleResult always passes a list.
	 */
	public class AvailableNumbersResult extends Request.RequestRef {

		private List<String> phoneNumbers;
		private List<String> nearbyAreaCodes;

		protected AvailableNumbersResult(List<String> phoneNumbers) {
			this.phoneNumbers = phoneNumbers;
		}

		protected AvailableNumbersResult(List<String> phoneNumbers, List<String> nearbyAreaCodes) {
			this(phoneNumbers);
			this.nearbyAreaCodes = nearbyAreaCodes;
		}

		public List<String> getPhoneNumbers() {
			return phoneNumbers;
		}

		public List<String> getNearbyAreaCodes() {
			return nearbyAreaCodes;
		}
	}

	private Location location;
	private String postalOrZipCode;
	// true sends the code as postalCode, false as zipCode
	private boolean usePostalCode;

	private String areaCode;
	/**
	 * Sent as searchNearbyAreaCodes, and left at 0 by the one-argument area code constructor.
	 */
	private int nearbyAreaCodeCount;

	public AvailablePhoneNumbersRequest() {
		super(2094, "/account/phone/listAvailable");
	}

	public AvailablePhoneNumbersRequest(Location location) {
		this();
		this.location = location;
		addParam("cc", "US");
	}

	public AvailablePhoneNumbersRequest(String areaCode) {
		this();
		this.areaCode = areaCode;
		addParam("cc", "US");
	}

	public AvailablePhoneNumbersRequest(String areaCode, int nearbyAreaCodeCount) {
		this(areaCode);
		this.nearbyAreaCodeCount = nearbyAreaCodeCount;
	}

	@Override
	protected String getScheme() {
		return "https";
	}

	@Override
	protected int getAuthLevel() {
		return 6;
	}

	@Override
	protected String getRestMethod() {
		return "POST";
	}

	@Override
	protected JSONObject getPayload() throws JSONException {
		JSONObject json = new JSONObject();

		if (location != null) {
			json.put("lat", location.getLatitude());
			json.put("long", location.getLongitude());
		} else if (postalOrZipCode != null) {
			if (usePostalCode) {
				json.put("postalCode", postalOrZipCode);
			} else {
				json.put("zipCode", postalOrZipCode);
			}
		} else {
			// With no location, postal or zip code, or area code there is nothing to search on, so
			// no JSON body is returned.
			if (TextUtils.isEmpty(areaCode)) {
				return null;
			}
			json.put("areaCode", areaCode);
			json.put("searchNearbyAreaCodes", nearbyAreaCodeCount);
		}

		return json;
	}

	@Override
	protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
		JSONArray numberArray = response.getJSONArray("phoneNumbers");
		// Nearby area codes are optional in the reply, and when the key is absent the list stays
		// empty rather than null. Phone numbers are required: a missing "phoneNumbers" key throws
		// JSONException.
		JSONArray areaCodes = response.optJSONArray("nearByAreaCodes");

		List<String> numbers = new ArrayList<String>();
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < numberArray.length(); i++) {
			numbers.add(numberArray.getString(i));
		}

		if (areaCodes != null) {
			for (int i = 0; i < areaCodes.length(); i++) {
				codes.add(areaCodes.getString(i));
			}
		}

		msg.obj = new AvailableNumbersResult(numbers, codes);
	}
}
