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
  protected void renderAd(ViewGroup container, NativeAd facebookAd, AdEventListener2 eventListener) {
    String title = facebookAd.getAdTitle();
    String description = facebookAd.getAdBody();
    // The cover URL is read before the empty check; the ad must carry a cover image here.
    String adCoverUrl = facebookAd.getAdCoverImage().getUrl();
    String ctaText = !TextUtils.isEmpty(adContext.getCustomCallToAction()) ? adContext.getCustomCallToAction() : facebookAd.getAdCallToAction();
    String sponsored = !TextUtils.isEmpty(adContext.getCustomSponsoredLabel()) ? adContext.getCustomSponsoredLabel() : context.getString(AdResources.InterfaceStrings.sponsored_label);

    // Unlike the video subclasses, the image URL is also required; any empty field fails the ad.
    List<String> ngoss = new RequestParams()
        .put("title", title)
        .put("description", description)
        .put("image", adCoverUrl)
        .put("cta", ctaText)
        .getEmptyKeys();

    if (ngoss.isEmpty()) {
      // The image URL is stored on the context before the views are populated.
      adContext.setImageUrl(adCoverUrl);
      populateViews(rootView, title, description, adCoverUrl, null, ctaText, sponsored, null, eventListener);
      nativeAd.registerViewForInteraction(rootView);
    }
    else {
      eventListener.onAdFailed(rootView, this, new ErrorMessage("Some of the resources are missing", describeMissing(ngoss)));
    }
  }

  @Override
  protected int getLayoutResId() {
    if (adContext.getAdType() == AdType.BANNER) {
      return AdResources.LayoutIds.facebook_native_banner;
    }
    return AdResources.LayoutIds.facebook_native_lrec;
  }

  @Override
  public void setPaused(boolean isPaused) {
  }

  @Override
  public void release() {
    nativeAd.destroy();
  }
}
