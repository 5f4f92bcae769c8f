/*
 * Renders a Flurry native ad by collecting the logo, source and headline assets plus one image
 * asset, and fails through the listener when any of them is absent or empty. Otherwise it fetches
 * the image at a size set by the ad type. The fetch receives a MainImageLoadListener that carries
 * the other assets, the container and the listener, so the rest of the rendering runs from that
 * callback. destroy removes the tracking view before destroying the ad.
 */
package app.core;

import android.content.Context;
import android.view.ViewGroup;

import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;

import java.util.List;

public class FlurryNativeAd extends AdErrorType<FlurryAdNative> {

  @Override
  protected void renderAd(ViewGroup container, FlurryAdNative fan, NativeAdRenderListener eventListener) {
    renderFlurryAd(container, fan, eventListener);
  }

  public FlurryNativeAd(Context context, FlurryAdNative flurryAd, AdRequest params) {
    super(context, flurryAd, params);
  }

  protected void renderFlurryAd(ViewGroup container, FlurryAdNative fan, NativeAdRenderListener eventListener) {
    FlurryAdNativeAsset logoAsset = fan.getAsset("secHqBrandingLogo");
    FlurryAdNativeAsset sourceAsset = fan.getAsset("source");
    FlurryAdNativeAsset headlineAsset = fan.getAsset("headline");

    // use the first image asset that is present
    FlurryAdNativeAsset image = null;
    // The order matters: secHqImage is preferred, and secOrigImg is used only when the first is
    // absent.
    String[] potentialImageIds = new String[] { "secHqImage", "secOrigImg" };

    for (String adId : potentialImageIds) {
      image = fan.getAsset(adId);
      if (image != null) {
        break;
      }
    }

    // Null assets are rejected here, before getValue is called on them; empty values are caught by
    // the key check below.
    if (image == null || logoAsset == null || sourceAsset == null || headlineAsset == null) {
      eventListener.onAdFailed(container, this, new ErrorMessage("Flurry video ad failed because assets were missing"));
      return;
    }

    List<String> ngoss = new RequestParams()
        .put("image", image.getValue())
        .put("logo", logoAsset.getValue())
        .put("source", sourceAsset.getValue())
        .put("headline", headlineAsset.getValue())
        .getEmptyKeys();

    if (ngoss.isEmpty()) {
      // Banners fetch a 192x100 image, and other types fetch LARGE_IMAGE_WIDTH by 350.
      int width = adRequest.getAdType() == AdType.BANNER ? 192 : AdErrorType.LARGE_IMAGE_WIDTH;
      int height = adRequest.getAdType() == AdType.BANNER ? 100 : 350;

      if (image != null) {
        // The chosen image URL is recorded on the request before the fetch starts.
        adRequest.setImageUrl(image.getValue());
      }

      MainImageLoadListener mainImageListener = new MainImageLoadListener(this, logoAsset, sourceAsset, headlineAsset, fan, container, eventListener);
      // The same URL is fetched, and the listener receives the result together with everything
      // needed to finish rendering.
      AdlibManager.getInstance().getConfig().fetchAd(image.getValue(), width, height, mainImageListener);
    }
    else {
      eventListener.onAdFailed(container, this, new ErrorMessage("Some of the resources are missing", formatErrors(ngoss)));
    }
  }

  @Override
  protected int getLayoutId() {
    if (adRequest.getAdType() == AdType.BANNER) {
      return AdResources.LayoutIds.default_native_banner;
    }

    return AdResources.LayoutIds.default_native_lrec;
  }

  @Override
  public void onVisibilityChanged(boolean visibility) {

  }

  @Override
  public void destroy() {
    adObject.removeTrackingView();
    adObject.destroy();
  }

}
