/*
 * Swaps in an InactiveAdRequest for the Inneractive request flow, then adds required-field flags,
 * client IP and user agent after the base fields are filled.
 */
package app.core;

public class InneractiveNativeAdapter extends AdRequestAdapter {

    @Override
    protected InneractiveAdRequest createRequest(AdPlacementBase placementInfo) {
        return new InactiveAdRequest(placementInfo.getPlacement());
    }

    @Override
    protected void fillRequest(AdLoadContext context, AdPreferences preferences,
                               AdRequest adRequest, InneractiveAdRequest inneractiveRequest) {
        super.fillRequest(context, preferences, adRequest, inneractiveRequest);
        // The cast depends on createRequest above returning an InactiveAdRequest.
        InactiveAdRequest request = ((InactiveAdRequest) inneractiveRequest);
        // Flags 6 and 4 are set opposite to each other: native ads require 4, and every other ad
        // type requires 6.
        request.setRequired(6, adRequest.getAdType() != AdType.NATIVE_AD);
        request.setRequired(4, adRequest.getAdType() == AdType.NATIVE_AD);
        request.setRequired(1, true);
        request.setRequired(12, false);
        request.setRequired(22, false);
        request.setClientIp(AdlibManager.getInstance().getAdServerSessionId());
        request.setUserAgent(preferences.getUserAgent());
    }

}
