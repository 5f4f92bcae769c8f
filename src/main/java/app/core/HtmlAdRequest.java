/*
 * Builds requests for an HTML ad endpoint under message id 2048, adding every value through
 * addParameter. The constructor fixes the adunit value, and setters add bid, placement, category,
 * targeting, site and user-id parameters.
 */
package app.core;

import android.location.Location;

public class HtmlAdRequest extends BaseAdRequest {
	public HtmlAdRequest() {
		super(2048);
		baseUrl = "http://adcel.vrvm.com/htmlad?";
		setAdUnit("mma");
	}

	public void setBidId(final String bidId) {
		addParameter("b", bidId);
	}

	public void setPlacement(final String placement) {
		addParameter("p", placement);
	}

	public void setCategory(final String category) {
		addParameter("c", category);
	}

	private void setAdUnit(final String adUnit) {
		addParameter("adunit", adUnit);
	}

	@Override
	public void setLocation(final Location location) {
		// Location is sent as a geohash from HashUtil, not as raw coordinates.
		addParameter("ll", HashUtil.encodeGeohash(location));
	}

	@Override
	public void setAge(final int age) {
		addParameter("age", String.valueOf(age));
	}

	@Override
	public void setGender(final int gender) {
		// Only 1 gives "m"; every other value gives "f".
		addParameter("gender", gender == 1 ? "m" : "f");
	}

	@Override
	public void setZip(final String code) {
		addParameter("z", code);
	}

	public void setSite(final String site) {
		addParameter("site", site);
	}

	public void setUserId(final String id) {
		addParameter("ui", id);
	}

	public void setUserIdConsent(final boolean consent) {
		// true is sent as "gr" and false as "g".
		addParameter("uis", consent ? "gr" : "g");
	}
}
