/*
 * Renders a Facebook native video ad into an inflated container. It reads the title, body and CTA
 * and reports failure through the listener if any is empty; otherwise it fills the media and text
 * views, sizes the media view from the cover image, registers the container with the ad and
 * reports success. A CTA or sponsored label from the AdRequest overrides the ad's own when
 * non-empty. getLayoutId picks the banner or LREC video layout, and inflateLayout posts
 * NativeLayoutInflateTask so the container is created on the UI thread.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.List;

public class FacebookNativeAd extends FacebookNativeBase {
  public FacebookNativeAd(Context context, NativeAd facebookAd, AdRequest params) {
    super(context, facebookAd, params);
  }

  @Override
  protected void renderAd(ViewGroup container, NativeAd facebookAd, NativeAdRenderListener eventListener) {
    String title = facebookAd.getAdTitle();
    String description = facebookAd.getAdBody();
    // TextUtils.isEmpty treats null and "" alike, so either value falls back to the ad's own CTA
    // text.
    String ctaText = !TextUtils.isEmpty(adRequest.getCallToAction()) ? adRequest.getCallToAction() : facebookAd.getAdCallToAction();
    String sponsored = !TextUtils.isEmpty(adRequest.getSponsoredLabel()) ? adRequest.getSponsoredLabel() : context.getString(AdResources.InterfaceStrings.sponsored_label);

    // ngoss holds the keys reported empty; rendering goes ahead only when it is empty, and
    // otherwise those keys become the error detail. The cover image is not required in this class.
    List<String> ngoss = new RequestParams()
        .put("title", title)
        .put("description", description)
        .put("cta", ctaText)
        .getEmptyKeys();

    if (ngoss.isEmpty()) {
      MediaView mediaView = (MediaView) container.findViewById(AdResources.ResourceIds.facebook_native_media);
      TextView mainTitleView = (TextView) container.findViewById(AdResources.ResourceIds.facebook_native_title);
      TextView bodyTextView = (TextView) container.findViewById(AdResources.ResourceIds.facebook_native_description);
      TextView callToActionView = (TextView) container.findViewById(AdResources.ResourceIds.facebook_native_cta);
      TextView sponsoredTextView = (TextView) container.findViewById(AdResources.ResourceIds.facebook_native_sponsored);

      mediaView.setNativeAd(facebookAd);
      mediaView.setAutoplay(true);
      mediaView.setAutoplayOnMobile(false);
      mainTitleView.setText(title);
      bodyTextView.setText(description);
      callToActionView.setText(ctaText);
      sponsoredTextView.setText(sponsored);

      NativeAd.Image coverImage = facebookAd.getAdCoverImage();
      if (coverImage != null) {
        if (adRequest.getAdType() == AdType.BANNER) {
          // Banner: the height is fixed at 100dp and the width follows the cover's aspect ratio in
          // integer maths. If dpToPx(100) gives 300, a 1200x628 cover yields 300*1200/628 = 573,
          // and the width becomes 573 plus one dp. A cover height of zero throws
          // ArithmeticException here.
          int imgHeight = AdUtils.dpToPx(100);
          int imgWidth = imgHeight * coverImage.getWidth() / coverImage.getHeight();
          mediaView.getLayoutParams().width = imgWidth + AdUtils.dpToPx(1);
        }
        else {
          // Other types: the height is scaled from the screen width and converted to dp. With a
          // 1080px screen and a 1200x628 cover that is 565px; if pxToDp gives 188, the clamp below
          // lifts it to 200.
          int imgWidth = AdUtils.getScreenWidth();
          int imgHeight = (int) ((float) imgWidth * coverImage.getHeight() / coverImage.getWidth());
          imgHeight = AdUtils.pxToDp(imgHeight);

          // constrain videos to small size
          int maxHeight = 200;
          int maxWidth = 350;
          // Together these two lines clamp the height to the range 200..350: min caps it at 350
          // and max raises it to at least 200.
          imgHeight = Math.min(maxWidth, imgHeight);
          imgHeight = Math.max(maxHeight, imgHeight);

          if (adRequest != null) {
            adRequest.setHeight(imgHeight);
          }
        }
      }

      adObject.registerViewForInteraction(container);
      eventListener.onAdRendered(container, this);
    }
    else {
      eventListener.onAdFailed(container, this, new ErrorMessage("Some of the resources are missing", formatErrors(ngoss)));
    }
  }

  @Override
  protected int getLayoutId() {
    if (adRequest.getAdType() == AdType.BANNER) {
      return AdResources.LayoutIds.facebook_video_native_banner;
    }
    return AdResources.LayoutIds.facebook_video_native_lrec;
  }

  @Override
  protected void inflateLayout(LayoutInflater inflater) {
    // container exists only after this posted task runs on the UI thread.
    AdUtils.runOnUiThread(new NativeLayoutInflateTask(this, inflater));
  }

}
