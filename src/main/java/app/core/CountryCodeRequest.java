/*
 * Sends a request of type 1042 to /location/country as an https GET with auth level 2. The payload
 * carries latitude and longitude only when the two-argument constructor was used. The reply's
 * countryCode is wrapped in a CountryCodeResponse and placed in the result message's obj.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the user's country code, from the device location when one is known.
 */
public class CountryCodeRequest extends RestApiRequest {

    /**
     * False for the no-argument constructor, whose zero coordinates are never sent.
     */
    private final boolean hasLocation;
    private final double latitude;
    private final double longitude;

    public CountryCodeRequest() {
        super(1042, "/location/country");
        this.hasLocation = false;
        this.latitude = 0d;
        this.longitude = 0d;
    }

    public CountryCodeRequest(double latitude, double longitude) {
        super(1042, "/location/country");
        this.hasLocation = true;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject result = new JSONObject();
        // Without a location the payload is the empty object {}.
        if (hasLocation) {
            result.put("latitude", latitude);
            result.put("longitude", longitude);
        }
        return result;
    }

    @Override
    protected void handleResult(JSONObject obj, Message msg) throws JSONException, HandleException {
        // optString returns an empty string rather than null when the reply has no countryCode
        // key.
        msg.obj = new CountryCodeResponse(obj.optString("countryCode"));
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        return 2;
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }

    public static class CountryCodeResponse {
        private final String countryCode;

        CountryCodeResponse(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getCountryCode() {
            return countryCode;
        }
    }
}
