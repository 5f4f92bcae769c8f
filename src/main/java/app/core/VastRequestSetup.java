/*
 * Builds a NexageAdRequest in prepare from the NexageAdapter placement, the preferences and the
 * AdlibManager session, tag and country data, and returns it from getRequestBuilder. A fixed
 * version string is set on every request.
 */
package app.core;

/**
 * An implementation of AbstractAdRequest that takes care of initializing the NexageAdRequest object.
 */
public class VastRequestSetup extends AbstractAdRequest {

    private NexageAdRequest adRequest;

    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest jsonAdRequest, AdPlacementBase request) {
        // The cast throws ClassCastException if the placement is not a NexageAdapter.
        NexageAdapter nexageAdapter = (NexageAdapter) request;
        // The VAST flag is true only for the VASTNexage network; every other network builds a
        // non-VAST request.
        boolean isVast = jsonAdRequest.getNetwork() == AdNetwork.VASTNexage;

        adRequest = new NexageAdRequest(nexageAdapter.getAppId(), preferences.getUserAgent(),
                AdlibManager.getInstance().getAdServerSessionId(), nexageAdapter.getPlacement(), isVast);
        adRequest.setDeviceId(preferences.getGoogleAdvertisingId());
        adRequest.setCategories(AdlibManager.getInstance().getAdServerTags());
        adRequest.setDoNotTrack(preferences.isLimitAdTrackingEnabled());
        adRequest.setMode(preferences.isAdTestMode());
        adRequest.setCountry(AdlibManager.getInstance().getDeviceCountryCode());
        adRequest.setVersion("16.19.1.1.1");
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return adRequest;
    }
}
