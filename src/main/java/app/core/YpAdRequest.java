/*
 * Builds query parameters for a display ad request. A fixed base URL is set after the base
 * constructor runs. Location goes into loc as "lat:long", while a zip must be passed through
 * setLocationOrZip.
 */
package app.core;

import android.location.Location;

public class YpAdRequest extends BaseAdRequest {

	public YpAdRequest() {
		super(2007);
		baseUrl = "http://api.yp.com/display/v1/ad";
	}

	public void setApiKey(String apiKey) {
		addParameter("apikey", apiKey);
	}

	public void setIp(String ip) {
		addParameter("ip", ip);
	}

	public void setUserAgent(String agent) {
		addParameter("useragent", agent);
	}

	public void setVisitorId(String visitorId) {
		addParameter("visitorid", visitorId);
	}

	public void setTest(boolean test) {
		addParameter("test", Integer.toString(test ? 1 : 0));
	}

	@Override
	public void setAge(int age) {
		addParameter("age", Integer.toString(age));
	}

	@Override
	public void setGender(int gender) {
		// Shifts gender down by one, e.g. 1 sends "0" and 2 sends "1".
		addParameter("gender", Integer.toString(gender-1));
	}

	@Override
	public void setZip(String zip) {
		// Adds no parameter; it only calls Assertions.check with the debug build flag.
		Assertions.check(BuildConfig.DEBUG, "Do not use this method!!!");
	}

	public void setLocationOrZip(String query, boolean isDigit) {
		// zip is always sent, and loc is added as well only when isDigit is true; the unbraced if
		// covers only the next line.
		if(isDigit)
			addParameter("loc", query);
		addParameter("zip", query);
	}

	@Override
	public void setLocation(Location loc) {
		// A null location adds nothing, leaving loc unset.
		if (loc != null) {
			addParameter("loc", loc.getLatitude() + ":" + loc.getLongitude());
		}
	}

}
