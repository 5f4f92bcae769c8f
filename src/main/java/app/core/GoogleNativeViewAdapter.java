/*
 * Converts a loaded Google content or app-install native ad into an AdConfig and registers a
 * wrapper for it. Both load callbacks store the ad and pass the headline, body, call to action and
 * one image to onAdResourcesLoaded. Content ads pass their first image and install ads pass their
 * icon. A null headline, body or image, or an empty title, description or icon URL, sets a general
 * error and an errorMessage instead. Every path releases the semaphore exactly once.
 */
package app.core;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class GoogleNativeViewAdapter extends GoogleNativeAdAdapter {
  public GoogleNativeViewAdapter() {
    sdkHelper.setEnabled(true);
  }

  @Override
  public void onContentAdLoaded(GoogleContentAds ads) {
    AdlibLogger.getInstance().debug(request.getAdType(), "[GoogleNativeAdsSdkNativeImplementor] Content native ad loaded");
    nativeAd = ads;
    // get(0) requires at least one image in the content ad.
    onAdResourcesLoaded(ads.getHeadline(), ads.getBody(), ads.getCallToAction(), ads.getImages().get(0));
  }

  @Override
  public void onAppInstallAdLoaded(GoogleNativeAds ad) {
    AdlibLogger.getInstance().debug(request.getAdType(), "[GoogleNativeAdsSdkNativeImplementor] Install native ad loaded");
    nativeAd = ad;
    onAdResourcesLoaded(ad.getHeadline(), ad.getBody(), ad.getCallToAction(), ad.getIcon());
  }

  @Override
  protected Object getAdObject() {
    return adData;
  }

  @Override
  protected void trackImpression() {
  }

  private void onAdResourcesLoaded(CharSequence headline,
                                   CharSequence body, CharSequence callToAction, GoogleNativeAd.NativeImage image) {
    if (headline != null && body != null && image != null)
      createNativeAd(headline.toString(), body.toString(), (callToAction != null ? callToAction.toString() : ""), image.getUri().toString());
    else {
      request.setErrorCode(AdErrorCode.GENERAL_ERROR);
      // The message flags which inputs were null; only a missing image gives [title=false]
      // [description=false] [icon=true].
      errorMessage = "Resources missing: [title=" + (headline == null) + "] [description=" + (body == null) + "] [icon=" + (image == null) + "]";
      semaphore.release();
    }
  }

  private void createNativeAd(String title, String description, String callToAction, String iconUrl) {
    // Records, in epoch milliseconds, when the resource check started.
    loadTime = System.currentTimeMillis();
    // The keys reported by getEmptyKeys decide success here and become the listed missing
    // resources in the error message.
    List missingResources = new RequestParams().put("title", title)
        .put("description", description).put("icon", iconUrl).getEmptyKeys();

    if (missingResources.isEmpty()) {
      adData = new AdConfig(iconUrl, title, description);
      // A non-empty call to action on the request wins over the ad's own.
      adData.setPlacement(!TextUtils.isEmpty(request.getCallToAction()) ? request.getCallToAction() : callToAction);
      adData.setMediaPath(request.getLandingPage());

      NativeViewRegistry.getInstance().register(request, new NativeAdWrapper(this, nativeAd));
    } else {
      request.setErrorCode(AdErrorCode.GENERAL_ERROR);
      errorMessage = "Resources missing: " + Arrays.toString(missingResources.toArray());
    }

    semaphore.release();
  }

  private AdConfig adData;
  long loadTime;
}
