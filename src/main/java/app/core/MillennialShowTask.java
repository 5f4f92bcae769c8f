/*
 * Runnable that shows the Millennial interstitial in the adapter's activity; a thrown MMException
 * is logged under the request's ad type and not rethrown.
 */
package app.core;

import com.millennialmedia.MMException;

class MillennialShowTask implements Runnable {
  MillennialShowTask(MillennialFullscreenAdapter fullscreenAdapter) {
    this.fullscreenAdapter = fullscreenAdapter;
  }

  final MillennialFullscreenAdapter fullscreenAdapter;

  @Override
  public void run() {
    try {
      fullscreenAdapter.interstitialAd.show(fullscreenAdapter.getActivity());
    } catch (MMException e) {
      AdlibLogger.getInstance().logThrowable(fullscreenAdapter.request.getAdType(), e);
    }
  }
}
