/*
 * Builds a SimpleRequestInfo for the placement with optional age, gender and location, plus
 * advertising id, test mode and IP. It keeps the AdRequest so that each received ad config can be
 * stamped with the request's placement id.
 */
package app.core;

public class SimpleAdRequest extends AbstractAdRequest {

    private SimpleRequestInfo requestInfo;
    private AdRequest adRequest;

    @Override
    public void prepare(AdLoadContext loadContext, AdPreferences preferences, AdRequest request, AdPlacementBase placement) {
        adRequest = request;
        requestInfo = new SimpleRequestInfo(placement.getPlacement());

        if (isAgeEligible(request)) {
            requestInfo.setAge(getAgeMin());
        }

        if (isGenderEligible(request)) {
            requestInfo.setGender(getAgeMax());
        }

        if (isLocationEligible(request)) {
            requestInfo.setLocation(getLocation());
        }

        requestInfo.setAdvertisingId(preferences.getGoogleAdvertisingId());
        requestInfo.setTestMode(preferences.isAdTestMode());
        // When isUseIp is false, the connect params are dereferenced without a null check, so
        // prepare needs them to be present.
        requestInfo.setIpAddress(preferences.isUseIp() ? preferences.getIp() : preferences.getAdServerConnectParams().getClientIp());
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return requestInfo;
    }

    /**
     * Requires prepare to have run, since it reads the stored adRequest, and casts every received
     * ad to AdConfig.
     */
    @Override
    protected void onAdReceived(Object ad) {
        ((AdConfig) ad).setPlacement(adRequest.getPlacementId());
    }
}
