/*
 * Builds a BaseOutbrainRequest from the OutbrainAdapter's placement and secret plus the
 * AdRequest's ad type, and returns it from getRequestBuilder. The cast in prepare throws
 * ClassCastException for any other placement type.
 */
package app.core;

/**
 * An implementation of AbstractAdRequest that takes care of initializing the BaseOutbrainRequest object.
 */
public class SessionRequestSetup extends AbstractAdRequest {

    private BaseOutbrainRequest adRequest;
    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest jsonAdRequest, AdPlacementBase request) {
        OutbrainAdapter outbrainPlacement = (OutbrainAdapter)request;
        adRequest = new BaseOutbrainRequest(outbrainPlacement.getPlacement(),
                outbrainPlacement.getSecret(), jsonAdRequest.getAdType());
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return adRequest;
    }
}
