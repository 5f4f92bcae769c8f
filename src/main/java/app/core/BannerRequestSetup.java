/*
 * Builds a fixed-size banner request from the placement, the literal "banner" type and the
 * advertising id, always sized 320 by 50 with test mode taken from the preferences.
 * getRequestBuilder returns null until prepare has run.
 */
package app.core;

/**
 * An implementation of AbstractAdRequest that takes care of initializing the BannerAdRequest object.
 */
public class BannerRequestSetup extends AbstractAdRequest {

    private BannerAdRequest adRequest;

    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest jsonAdRequest, AdPlacementBase request) {
        adRequest = new BannerAdRequest(request.getPlacement(), "banner", preferences.getGoogleAdvertisingId());
        adRequest.setSize(320, 50);
        adRequest.setTestMode(preferences.isAdTestMode());
    }


    @Override
    public BaseAdRequest getRequestBuilder() {
        return adRequest;
    }
}
