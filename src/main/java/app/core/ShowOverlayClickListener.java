/*
 * Makes the video ad's overlay visible when the container is clicked; renderAd installs this
 * listener only in the first placement case.
 */
package app.core;

import android.view.View;

class ShowOverlayClickListener implements View.OnClickListener {
  final FacebookVideoNativeAd adView;

  ShowOverlayClickListener(FacebookVideoNativeAd adView) {
    this.adView = adView;
  }

  @Override
  public void onClick(View view) {
    adView.overlayView.setVisibility(View.VISIBLE);
  }
}
