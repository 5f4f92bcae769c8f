/*
 * Sets up a Millennial interstitial for the adapter. It stores metadata carrying the current
 * keywords, sets the site id on the SDK's app info, creates the instance for the placement id and
 * attaches the adapter's listener. If any of these throws MMException, it records an error message
 * on the request, logs the exception and returns without logging the request. On success it logs
 * the placement id, keywords and site id.
 */
package app.core;

import com.millennialmedia.AppInfo;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;

import java.util.HashMap;
import java.util.Map;

class MillennialCreateTask implements Runnable {
  MillennialCreateTask(MillennialFullscreenAdapter adapter, AdPlacementBase placement) {
    this.adapter = adapter;
    this.placement = placement;
  }

  final MillennialFullscreenAdapter adapter;
  final AdPlacementBase placement;

  @Override
  public void run() {
    // The cast requires the placement to be a MillennialAdapter.
    String appSiteId = ((MillennialAdapter) placement).getSiteId();
    String adPlacementId = placement.getPlacement();
    String keywords = KeywordStore.getInstance().getKeywordString();

    adapter.metadata = new InterstitialAd.InterstitialAdMetadata().setKeywords(keywords);
    try {
      MMSDK.setAppInfo(new AppInfo().setSiteId(appSiteId));
      adapter.interstitialAd = InterstitialAd.createInstance(adPlacementId);
      adapter.interstitialAd.setListener(adapter.new MillennialInterstitialListener());
    } catch (MMException e) {
      adapter.request.setErrorMessage("Couldn't create fullscreen ad");
      AdlibLogger.getInstance().logThrowable(adapter.request.getAdType(), e);
      return;
    }

    Map<String, String> params = new HashMap<>();
    params.put("trackId", adPlacementId);
    params.put("keywords", keywords);
    params.put("appSiteId", appSiteId);

    AdUtils.logRequest(adapter.request.getAdType(), adapter.request.getAdContext().getType(), adapter.request.getDeviceCountry(), params);
  }
}
