package app.core;

/**
 * An implementation of AdRequestAdapter that builds a VastTagAdRequest for the placement.
 */
public class DefaultAdapterFactory extends AdRequestAdapter {

    @Override
    protected InneractiveAdRequest createRequest(AdPlacementBase request) {
        // Every placement gets a VastTagAdRequest keyed by its placement id.
        return new VastTagAdRequest(request.getPlacement());
    }
}
