/*
 * Base renderer for Facebook native image ads and the parent of the video variants. It gathers the
 * title, body, cover URL and CTA and reports any missing value through the listener. Otherwise it
 * stores the cover URL on the request, passes everything to renderData and registers the container
 * with the ad. Subclasses override renderAd and getLayoutId, and destroy releases the wrapped ad.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;

import java.util.List;

public class FacebookNativeBase extends AdErrorType<NativeAd> {

  public FacebookNativeBase(Context context, NativeAd facebookAd, AdRequest params) {
    super(context, facebookAd, params);
  }

  @Override
  protected void renderAd(ViewGroup container, NativeAd facebookAd, NativeAdRenderListener eventListener) {
    String title = facebookAd.getAdTitle();
    String description = facebookAd.getAdBody();
    // The cover URL is read before the empty check; a missing cover image leaves it null.
    String adCoverUrl = facebookAd.getAdCoverImage() != null ? facebookAd.getAdCoverImage().getUrl() : null;
    String ctaText = !TextUtils.isEmpty(adRequest.getCallToAction()) ? adRequest.getCallToAction() : facebookAd.getAdCallToAction();
    // A non-empty sponsored label on the request wins; otherwise the localized sponsored_label
    // string is used.
    String sponsored = !TextUtils.isEmpty(adRequest.getSponsoredLabel()) ? adRequest.getSponsoredLabel() : context.getString(AdResources.InterfaceStrings.sponsored_label);

    // Unlike in the video subclasses, the image URL is required here, so an ad with no cover image
    // fails with "image" among the missing keys.
    List<String> ngoss = new RequestParams()
        .put("title", title)
        .put("description", description)
        .put("image", adCoverUrl)
        .put("cta", ctaText)
        .getEmptyKeys();

    if (ngoss.isEmpty()) {
      // The URL is stored on the request only after validation passes, so a failed render leaves
      // the request unchanged.
      adRequest.setImageUrl(adCoverUrl);
      renderData(container, title, description, adCoverUrl, null, ctaText, sponsored, null, eventListener);
      adObject.registerViewForInteraction(container);
    }
    else {
      eventListener.onAdFailed(container, this, new ErrorMessage("Some of the resources are missing", formatErrors(ngoss)));
    }
  }

  @Override
  protected int getLayoutId() {
    if (adRequest.getAdType() == AdType.BANNER) {
      return AdResources.LayoutIds.facebook_native_banner;
    }
    return AdResources.LayoutIds.facebook_native_lrec;
  }

  @Override
  public void onVisibilityChanged(boolean visibility) {
  }

  @Override
  public void destroy() {
    adObject.destroy();
  }
}
