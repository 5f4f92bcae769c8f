/*
 * Runs on the UI thread to set up a Millennial inline ad for a MillennialInlineAdapter. It creates
 * a wrap-content FrameLayout container, builds inline metadata with the ad size and stored
 * keywords, registers the site id, creates the InlineAd on the container and attaches the
 * adapter's listener. adView, metadata and inlineAd are written straight into the adapter; loadAd
 * later reads inlineAd to decide whether to send the request. Tracking data is recorded only after
 * creation succeeds.
 */
package app.core;

import android.widget.FrameLayout;

import com.millennialmedia.AppInfo;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMSDK;

import java.util.HashMap;
import java.util.Map;

class InlineLoadRunnable implements Runnable {
    final MillennialInlineAdapter adapter;
    final AdPlacementBase request;

    InlineLoadRunnable(MillennialInlineAdapter adapter, AdPlacementBase request) {
        this.adapter = adapter;
        this.request = request;
    }

    @Override
    public void run() {
        // Marked in progress before any step that can fail. If creation fails and no inline ad
        // exists, loadAd clears the flag.
        MillennialInlineAdapter.loadInProgress = true;
        adapter.adView = new FrameLayout(adapter.getActivity());
        adapter.adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // The cast throws ClassCastException if the placement is not a MillennialAdapter.
        String siteId = ((MillennialAdapter) request).getSiteId();
        String placementId = request.getPlacement();
        String keywords = KeywordStore.getInstance().getKeywordString();

        // A BANNER ad type gets the banner size; every other type gets a medium rectangle.
        adapter.metadata = new InlineAd.InlineAdMetadata()
                .setAdSize(adapter.request.getAdType() == AdType.BANNER ? InlineAd.AdSize.BANNER : InlineAd.AdSize.MEDIUM_RECTANGLE)
                .setKeywords(keywords);

        try {
            MMSDK.setAppInfo(new AppInfo().setSiteId(siteId));
            adapter.inlineAd = InlineAd.createInstance(placementId, adapter.adView);
            adapter.inlineAd.setListener(adapter.new AdListener());
            adapter.inlineAd.setRefreshInterval(0);

        } catch (Exception e) {
            // On failure tracking is skipped. If inlineAd stays null, loadAd releases the
            // semaphore directly.
            adapter.request.setErrorMessage("Couldn't create millennial inline ad [sdkInitialized=" + MMSDK.isInitialized() + "]");
            AdlibLogger.getInstance().logThrowable(adapter.request.getAdType(), e);
            return;
        }

        // record tracking data
        Map<String, String> trackData = new HashMap<String, String>();
        trackData.put("trackId", placementId);
        trackData.put("keywords", keywords);
        trackData.put("appSiteId", siteId);
        AdUtils.trackAd(adapter.request.getAdType(), adapter.request.getNetwork().getType(), adapter.request.getTargetingData(), trackData);
    }
}
