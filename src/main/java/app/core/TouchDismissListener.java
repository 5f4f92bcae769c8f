/*
 * Touch listener that hides the video ad's overlay at the start of every touch, on ACTION_DOWN.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

class TouchDismissListener implements View.OnTouchListener {
  final FacebookVideoNativeAd adView;

  TouchDismissListener(FacebookVideoNativeAd adView) {
    this.adView = adView;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
      adView.overlayView.setVisibility(View.GONE);
    }
    // Returning false leaves the touch unconsumed, so normal click handling still runs after the
    // overlay is hidden.
    return false;
  }
}
