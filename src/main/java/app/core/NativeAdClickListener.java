/*
 * Click handler for native ads that opens the ad's click URL through AdUtils, then fires the click
 * pixels the ad parsed.
 */
package app.core;

import android.view.View;

class NativeAdClickListener implements View.OnClickListener {
   
   final AiMatchNativeAd nativeAd;
   final String clickUrl;
   
   NativeAdClickListener(AiMatchNativeAd nativeAd, String clickUrl) {
      this.nativeAd = nativeAd;
      this.clickUrl = clickUrl;
   }

   @Override
   public void onClick(View v) {
      // clickPixels is read at click time, so the handler sees whatever the last renderNative
      // stored.
      AdUtils.openClickThrough(nativeAd.context, nativeAd.adRequest, clickUrl);
      AdUtils.trackPixels(nativeAd.adRequest.getAdType(), "click", nativeAd.clickPixels);
   }
}
