/*
 * Hides the overlay when the overlay itself is tapped, using the overlayView that renderAd
 * assigned.
 */
package app.core;

import android.view.View;

class OverlayHideClickListener implements View.OnClickListener {
  final FacebookVideoNativeAd adView;

  OverlayHideClickListener(FacebookVideoNativeAd adView) {
    this.adView = adView;
  }

  @Override
  public void onClick(View view) {
    adView.overlayView.setVisibility(View.GONE);
  }
}
