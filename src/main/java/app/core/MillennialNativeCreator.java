/*
 * Creates a Millennial native ad for a MillennialNativeAdapter. It builds metadata from the stored
 * keywords, registers the site id, creates the NativeAd with the "inline" type and attaches the
 * adapter's listener, writing metadata and nativeAd straight into the adapter. On failure it
 * records an error on the adapter's request, logs the exception and skips tracking. On success it
 * records the placement, keywords and site id as tracking data.
 */
package app.core;

import com.millennialmedia.AppInfo;
import com.millennialmedia.MMSDK;
import com.millennialmedia.NativeAd;

import java.util.HashMap;
import java.util.Map;

class MillennialNativeCreator implements Runnable {
    final MillennialNativeAdapter adapter;
    final AdPlacementBase request;

    MillennialNativeCreator(MillennialNativeAdapter adapter, AdPlacementBase request) {
        this.adapter = adapter;
        this.request = request;
    }

    @Override
    public void run() {
        // The cast throws ClassCastException if the placement is not a MillennialAdapter.
        String siteId = ((MillennialAdapter) request).getSiteId();
        String placementId = request.getPlacement();
        String keywords = KeywordStore.getInstance().getKeywordString();

        this.adapter.metadata = new NativeAd.NativeAdMetadata()
                .setKeywords(keywords);

        try {
            MMSDK.setAppInfo(new AppInfo().setSiteId(siteId));
            this.adapter.nativeAd = NativeAd.createInstance(placementId, "inline");
            this.adapter.nativeAd.setListener(this.adapter.new NativeAdListener());
        } catch (Exception e) {
            this.adapter.request.setErrorMessage("Couldn't create millennial native ad [sdkInitialized=" + MMSDK.isInitialized() + "]");
            AdlibLogger.getInstance().logThrowable(this.adapter.request.getAdType(), e);
            return;
        }

        // record tracking data
        Map<String, String> trackData = new HashMap<String, String>();
        trackData.put("trackId", placementId);
        trackData.put("keywords", keywords);
        trackData.put("appSiteId", siteId);
        AdUtils.trackAd(this.adapter.request.getAdType(), this.adapter.request.getNetwork().getType(), this.adapter.request.getTargetingData(), trackData);
    }
}
