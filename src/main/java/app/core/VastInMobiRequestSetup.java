/*
 * prepare builds an InMobiNativeRequest from the preferences, placement and ad request, and
 * getRequestBuilder returns that request. prepare must run first, or getRequestBuilder returns
 * null.
 */
package app.core;

import java.util.Locale;

public class VastInMobiRequestSetup extends AbstractAdRequest {
	private InMobiNativeRequest request;

	public VastInMobiRequestSetup() {
	}

	@Override
	public void prepare(AdLoadContext c, AdPreferences prefs, AdRequest adRequest, AdPlacementBase placement) {
		// Picks the device id: the IP when prefs say to use it, otherwise the client id value,
		// otherwise it stays an empty string.
		String adId = "";
		if(prefs.isUseIp())
			adId = prefs.getIp();
		else if (prefs.getClientId() != null) {
			adId = prefs.getClientId().getValue();
		}
		String userAgent = prefs.getUserAgent();
		// A null placement gives an empty placement id instead of failing.
		String sid = placement != null ? placement.getPlacement() : "";
		request = new InMobiNativeRequest(sid, adId, userAgent);

		//Set the adid (which is google advertisement id)
		request.setGpid(AdPreferences.getInstance().getGoogleAdvertisingId());
		//Locale
		request.setLocale(Locale.getDefault().toString());
		//Age
		if (isAgeEligible(adRequest)) {
			request.setAge(getAgeMin());
		}
		//Gender
		if (isGenderEligible(adRequest)) {
			request.setGender(getAgeMax());
		}
		//Location
		if (isLocationEligible(adRequest)) {
			request.setLocation(getLocation());
		}
	}

	@Override
	public BaseAdRequest getRequestBuilder() {
		return request;
	}
}
