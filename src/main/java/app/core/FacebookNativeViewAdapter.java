/*
 * Turns a loaded Facebook native ad into an AdConfig and registers a holder for it with the native
 * view registry. On load it reads the icon URL, title and subtitle. If none is missing it builds
 * the config and registers the holder; otherwise it marks the request with a general error.
 */
package app.core;

import android.text.TextUtils;

public class FacebookNativeViewAdapter extends FacebookNativeAdAdapter {
  @Override
  protected Object getAdObject() {
    return adData;
  }

  @Override
  public void onAdLoaded(com.facebook.ads.Ad ad) {
    if (nativeAd.isAdLoaded()) {
      String icon = nativeAd.getAdIcon().getUrl();
      String title = nativeAd.getAdTitle();
      String description = nativeAd.getAdSubtitle();

      if (!AdUtils.isMissingResources(icon, title, description))
      {
        adData = new AdConfig(JsonEscaper.escape(icon), title, description);
        // A non-empty call to action on the request wins over the one supplied by the ad.
        adData.setPlacement(!TextUtils.isEmpty(request.getCallToAction()) ? request.getCallToAction() : nativeAd.getAdCallToAction());
        adData.setMediaPath(request.getLandingPage());

        NativeViewRegistry.getInstance().register(request, new FacebookNativeAdHolder(this, nativeAd));
      } else {
        request.setErrorCode(AdErrorCode.GENERAL_ERROR);
      }
    }

    // The release runs whether the ad loaded, failed the resource check or was not loaded, so a
    // waiter is woken in every outcome; a null semaphore is skipped.
    if (semaphore != null)
      semaphore.release();
  }

  @Override
  public void onAdClicked(com.facebook.ads.Ad ad) {
    if (request.getTrackingId() != null){
      // Clicks are dispatched only when the tracking id is a Long; other types are ignored.
      if (request.getTrackingId() instanceof Long) {
        NativeAdNotifier.dispatchClick(getAdObject(), (Long) request.getTrackingId(), false);
      }
    }
  }

  private AdConfig adData;
}
