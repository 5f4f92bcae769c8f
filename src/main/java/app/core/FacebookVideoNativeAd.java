/*
 * Renders a Facebook native video ad with an optional overlay, choosing CTA styling and click
 * behaviour by placement id. renderAd validates the title, body and CTA, fills the media and text
 * views and sizes the media view from the cover image. It then sets click listeners and the list
 * of views the ad registers as clickable for the matching case. The overlayView field is assigned
 * in renderAd and shared with the close, show, hide and touch listeners, all of which toggle its
 * visibility. inflateLayout posts AdLayoutInflateTask, so the container exists only after that
 * task has run.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.Arrays;
import java.util.List;

public class FacebookVideoNativeAd extends FacebookNativeBase {
  /**
   * The overlay panel found in the rendered container; it stays null until renderAd passes
   * validation, and the overlay listeners read it.
   */
  FrameLayout overlayView;

  public FacebookVideoNativeAd(Context context, NativeAd facebookAd, AdRequest params) {
    super(context, facebookAd, params);
  }

  @Override
  protected void renderAd(ViewGroup container, NativeAd facebookAd, NativeAdRenderListener eventListener) {
    String title = facebookAd.getAdTitle();
    String description = facebookAd.getAdBody();
    String ctaText = !TextUtils.isEmpty(adRequest.getCallToAction()) ? adRequest.getCallToAction() : facebookAd.getAdCallToAction();
    String sponsored = !TextUtils.isEmpty(adRequest.getSponsoredLabel()) ? adRequest.getSponsoredLabel() : context.getString(AdResources.InterfaceStrings.sponsored_label);

    // Only the title, description and CTA are required; an ad without a cover image still renders,
    // but the media view is not resized.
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
      TextView callToActionLabelView = (TextView) container.findViewById(AdResources.ResourceIds.facebook_native_sponsored);

      mediaView.setNativeAd(facebookAd);
      mediaView.setAutoplay(true);
      mediaView.setAutoplayOnMobile(false);
      mainTitleView.setText(title);
      bodyTextView.setText(description);
      callToActionLabelView.setText(sponsored);

      // The overlay's children are looked up inside overlayView, so the layout must contain
      // overlay_view with these ids inside it.
      overlayView = (FrameLayout) container.findViewById(AdResources.ResourceIds.overlay_view);
      ImageButton overlayCloseView = (ImageButton) overlayView.findViewById(AdResources.ResourceIds.overlay_close_button);
      TextView overlayCtaView = (TextView) overlayView.findViewById(AdResources.ResourceIds.facebook_native_overlay_cta);
      TextView overlayTitleView = (TextView) overlayView.findViewById(AdResources.ResourceIds.overlay_title);
      TextView overlaySubtitleView = (TextView) overlayView.findViewById(AdResources.ResourceIds.overlay_subtitle);

      // The overlay CTA always gets upper-case white text on #5F60D2, whichever placement case
      // applies below.
      overlayCtaView.setText(ctaText.toUpperCase());
      overlayCtaView.setTextColor(Color.parseColor("#FFFFFF"));
      overlayCtaView.setBackgroundColor(Color.parseColor("#5F60D2"));
      overlayTitleView.setText(title);
      overlaySubtitleView.setText(description);

      NativeAd.Image coverImage = facebookAd.getAdCoverImage();
      if (coverImage != null) {
        if (adRequest.getAdType() == AdType.BANNER) {
          // Banner: the height is fixed at 100dp and the width follows the aspect ratio. If
          // dpToPx(100) gives 300, a 1200x628 cover yields 300*1200/628 = 573 plus one dp. A zero
          // cover height throws ArithmeticException.
          int imgHeight = AdUtils.dpToPx(100);
          int imgWidth = imgHeight * coverImage.getWidth() / coverImage.getHeight();
          mediaView.getLayoutParams().width = imgWidth + AdUtils.dpToPx(1);
        }
        else {
          // Other types: with a 1080px screen and a 1200x628 cover the height is 565px; if pxToDp
          // gives 188, the clamp below raises it to 200.
          int imgWidth = AdUtils.getScreenWidth();
          int imgHeight = (int) ((float) imgWidth * coverImage.getHeight() / coverImage.getWidth());
          imgHeight = AdUtils.pxToDp(imgHeight);

          // constrain videos to small size
          int maxHeight = 200;
          int maxWidth = 350;
          // min caps the height at 350 and max raises it to at least 200, so the value stored on
          // the request always lies in 200..350.
          imgHeight = Math.min(maxWidth, imgHeight);
          imgHeight = Math.max(maxHeight, imgHeight);

          if (adRequest != null) {
            adRequest.setHeight(imgHeight);
          }
        }
      }

      // Any touch on the ad hides the overlay first, and the listener does not consume the touch.
      facebookAd.setOnTouchListener(new TouchDismissListener(this));

      // Clearing earlier click listeners and hiding the overlay resets the views in case the same
      // container is rendered again, since only some cases below set listeners.
      container.setOnClickListener(null);
      overlayView.setOnClickListener(null);
      overlayView.setVisibility(View.GONE);

      List<View> clickableViews;

      // the layout variant depends on the cohort track id
      switch (adRequest.getPlacementId()) {
        case "YOUR_PLACEMENT_ID_1":
          callToActionView.setText(ctaText.toUpperCase());
          callToActionView.setTextColor(Color.parseColor("#5F60D2"));
          callToActionView.setBackgroundColor(Color.parseColor("#FFFFFF"));
          callToActionView.setBackgroundResource(AdResources.DrawableIds.facebook_button_banner);
          // A container click shows the overlay, and a tap on the close button or on the overlay
          // hides it; the CTA and the overlay are the views registered as clickable.
          container.setOnClickListener(new ShowOverlayClickListener(this));
          overlayCloseView.setOnClickListener(new CloseButtonClickListener(this));
          overlayView.setOnClickListener(new OverlayHideClickListener(this));
          clickableViews = Arrays.asList((View) callToActionView, overlayView);
          break;
        case "YOUR_PLACEMENT_ID_3":
          callToActionView.setText(ctaText.toUpperCase());
          callToActionView.setTextColor(Color.parseColor("#FFFFFF"));
          callToActionView.setBackgroundColor(Color.parseColor("#5F60D2"));
          clickableViews = Arrays.asList((View) container);
          break;
        case "YOUR_PLACEMENT_ID_4":
          callToActionView.setText(ctaText.toUpperCase());
          callToActionView.setTextColor(Color.parseColor("#5F60D2"));
          callToActionView.setBackgroundColor(Color.parseColor("#FFFFFF"));
          callToActionView.setBackgroundResource(AdResources.DrawableIds.facebook_button_banner);
          clickableViews = Arrays.asList((View) container);
          break;
        case "YOUR_PLACEMENT_ID_2":
          callToActionView.setText(ctaText.toUpperCase());
          callToActionView.setTextColor(Color.parseColor("#5F60D2"));
          callToActionView.setBackgroundColor(Color.parseColor("#FFFFFF"));
          callToActionView.setBackgroundResource(AdResources.DrawableIds.facebook_button_banner);
          // Container clicks here only toggle the CTA colours, and the CTA alone is registered as
          // clickable.
          container.setOnClickListener(new CtaToggleClickListener(this, callToActionView));
          clickableViews = Arrays.asList((View) callToActionView);
          break;
        default:
          // Any other placement keeps the CTA text as given, with no upper-casing or recolouring,
          // and registers the whole container.
          callToActionView.setText(ctaText);
          clickableViews = Arrays.asList((View) container);
          break;
      }

      // The suffix is appended on every render, so rendering twice repeats it; a null debug string
      // turns into the text "null" followed by the suffix.
      adRequest.setDebugInfo(adRequest.getDebugInfo() + "Cohort track id = " + adRequest.getPlacementId());
      // Registration uses the list chosen by the case rather than the whole container, so only
      // those views are registered as clickable.
      facebookAd.registerViewForInteraction(container, clickableViews);
      eventListener.onAdRendered(container, this);
    }
    else {
      eventListener.onAdFailed(container, this, new ErrorMessage("Some of the resources are missing", formatErrors(ngoss)));
    }
  }

  @Override
  protected int getLayoutId() {
    // Banner requests get the banner video layout, and every other ad type gets the LREC one.
    if (adRequest.getAdType() == AdType.BANNER) {
      return AdResources.LayoutIds.facebook_video_native_banner;
    }

    return AdResources.LayoutIds.facebook_video_native_lrec;
  }

  @Override
  protected void inflateLayout(LayoutInflater inflater) {
    // Inflation is posted to the UI thread, so container is set only once that task has run.
    AdUtils.runOnUiThread(new AdLayoutInflateTask(this, inflater));
  }
}
