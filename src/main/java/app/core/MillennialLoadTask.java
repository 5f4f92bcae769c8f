/*
 * Runnable that loads the adapter's Millennial interstitial in the adapter's activity with the
 * stored metadata; it needs interstitialAd to be set.
 */
package app.core;

class MillennialLoadTask implements Runnable {
  MillennialLoadTask(MillennialFullscreenAdapter adapter) {
    this.adapter = adapter;
  }

  final MillennialFullscreenAdapter adapter;

  @Override
  public void run() {
    adapter.interstitialAd.load(adapter.getActivity(), adapter.metadata);
  }
}
