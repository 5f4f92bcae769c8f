/*
 * Hides the video ad's overlay when its close button is clicked; overlayView must already have
 * been set by renderAd.
 */
package app.core;

import android.view.View;

class CloseButtonClickListener implements View.OnClickListener {
  final FacebookVideoNativeAd adView;

  CloseButtonClickListener(FacebookVideoNativeAd adView) {
    this.adView = adView;
  }

  @Override
  public void onClick(View view) {
    adView.overlayView.setVisibility(View.GONE);
  }
}
