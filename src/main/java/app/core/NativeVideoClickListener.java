/*
 * Click handler for a video ad slot that first fires the slot's click tracking pixels for its ad
 * type and then opens the video's click-through URL with the slot's context and request.
 */
package app.core;

import android.view.View;

class NativeVideoClickListener implements View.OnClickListener {
  final VideoNativeAd adSlot;
  final VideoModel videoAd;

  NativeVideoClickListener(VideoNativeAd adSlot, VideoModel videoAd) {
    this.adSlot = adSlot;
    this.videoAd = videoAd;
  }

  @Override
  public void onClick(View view) {
    AdUtils.trackEvent(adSlot.adRequest.getAdType(), "click", adSlot.clickPixels);
    String clickUrl = videoAd.getVideoClicks().getClickThrough();
    AdUtils.openClickThrough(adSlot.context, adSlot.adRequest, clickUrl);
  }
}
