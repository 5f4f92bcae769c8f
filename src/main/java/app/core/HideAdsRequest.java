/*
 * Asks the account hideAds endpoint over HTTPS with GET at auth level 4, and puts a Boolean in the
 * Message telling whether ads should be hidden.
 */
package app.core;

import android.os.Message;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class HideAdsRequest extends ApiPathRequest {

	public HideAdsRequest() {
		super(2011, "/account/hideAds"); 
	}

	@Override
	protected JSONObject buildPayload() throws JSONException {
		return null;
	}

	@Override
	protected String getRestMethod() {
		return "GET";
	}

	@Override
	protected int getAuthLevel() {
		return 4;
	}

	@Override
	protected String getScheme() {
		return "https";
	}

	@Override
	protected void handleSuccess(JSONObject response, Message message) throws JSONException, HandleException {
		boolean hideAds = false;
		try {
			// Any non-zero integer string means true, e.g. "1" or "2". A non-numeric value such as
			// "yes" leaves false, while a missing key throws JSONException from getString.
			hideAds = Integer.parseInt(response.getString("hideAds")) != 0;
		} catch (NumberFormatException e) {
		}
		message.obj = hideAds;
	}

}
