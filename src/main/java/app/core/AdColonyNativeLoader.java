/*
 * Runnable that builds the AdColony native view for an AdColonyNativeAd holder. It registers the
 * request's network with the lifecycle handler, creates the view for the placement, reports the
 * request for tracking with the placement as trackId, and attaches the holder's video listener,
 * writing its results straight into the holder's fields.
 */
package app.core;

import com.jirbo.adcolony.AdColonyNativeAdView;

import java.util.HashMap;
import java.util.Map;

class AdColonyNativeLoader implements Runnable
{
    final AdColonyNativeAd holder;
    final AdPlacementBase adRequest;

    AdColonyNativeLoader(AdColonyNativeAd holder, AdPlacementBase adRequest) {
        this.holder = holder;
        this.adRequest = adRequest;
    }

    @Override
    public void run() {
        try {
            AdlibManager.getInstance().getLifecycleHandler().register(holder.request.getNetwork());

            holder.adView = new AdColonyNativeAdView(holder.getAdContext().getActivity(), adRequest.getPlacement(), AdUtils.getAdOptions());

            Map<String, String> params = new HashMap<>();
            params.put("trackId", adRequest.getPlacement());
            AdUtils.trackAdRequest(holder.request.getAdType(), holder.request.getNetwork().getType(), holder.request.getId(), params);

            holder.adView.ˎ(holder.new VideoEventListener());
        } catch(Exception e) {
            AdlibLogger.getInstance().logThrowable(holder.request.getAdType(), e);
            holder.errorMessage = "Unable to create AdColony object";
        }
    }
}
