/*
 * Builds a JSON body holding a collection date and per-network view counters, and POSTs it to an
 * adViewRate.php URL derived from the ad server key. The server's "now" string becomes the message
 * result. setCollectionDate and setViewRates must be called before the payload is built.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports view rates to the ad server.
 */
public class ViewRateRequest extends EndpointJsonRequest {

	private String collectionDate;
	private List<ViewRate> viewRates;

	public ViewRateRequest() {
		super(2108);
	}

	public void setCollectionDate(String date) {
		this.collectionDate = date;
	}

	public void setViewRates(List<ViewRate> viewRates) {
		this.viewRates = viewRates;
	}

	@Override
	protected String getUrl() {
		String adServerKey = AdlibManager.getInstance().getAdServerKey();
		// Keeps everything up to the last slash and appends the script name, so "x/y/key" becomes
		// "x/y/adViewRate.php". With no slash, lastIndexOf returns -1 and substring throws.
		return adServerKey.substring(0, adServerKey.lastIndexOf("/")) + "/adViewRate.php";
	}

	@Override
	protected String getRestMethod() {
		return "POST";
	}

	@Override
	protected int getAuthLevel() {
		return 1;
	}

	@Override
	protected JSONObject buildPayload() throws JSONException {

		// Check mandatory field collection date
		if (TextUtils.isEmpty(collectionDate) && (viewRates != null && !viewRates.isEmpty())) {
			// A missing date is accepted only when there are no rates; with neither, the payload
			// is an empty object.
			throw new IllegalArgumentException("Collection date is mandatory when there is one or more view rate objects");
		}

		JSONObject jsonObject = new JSONObject();

		if (!TextUtils.isEmpty(collectionDate)) {
			jsonObject.put("collectionDate", collectionDate);
		}

		if (viewRates != null && !viewRates.isEmpty()) {
			JSONArray jsonViewRates = new JSONArray();
			for (ViewRate viewRate : viewRates) {

				// Check if the view rate parameters are not both 0
				if (viewRate.getCachedCounter() != 0 || viewRate.getImpressionCounter() != 0) {
					// Only rates with a nonzero cached or impression counter are sent.
					JSONObject viewRateJson = new JSONObject();
					viewRateJson.put("networkName", viewRate.getNetworkName())
					.put("screenName", viewRate.getScreenName())
					.put("cachedCounter", viewRate.getCachedCounter())
					.put("impressionCounter", viewRate.getImpressionCounter());
					jsonViewRates.put(viewRateJson);
				}
			}

			// The array is added even if every rate was skipped, so a list of all-zero rates
			// yields an empty "viewRates" array.
			jsonObject.put("viewRates", jsonViewRates);
		}

		return jsonObject;
	}

	@Override
	protected void handleSuccess(JSONObject result, Message msg) throws JSONException, HandleException {
		// getString throws JSONException when the response has no "now" field.
		msg.obj = result.getString("now");
	}
}
