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
    AdUtils.trackEvent(adSlot.adContext.getAdType(), "click", adSlot.trackingEvents);
    String clickUrl = videoAd.getVideoClicks().getClickThroughUrl();
    AdUtils.openClickUrl(adSlot.context, adSlot.adContext, clickUrl);
  }
}
