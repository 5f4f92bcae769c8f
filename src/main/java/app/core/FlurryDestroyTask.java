/*
 * Runnable that destroys the Flurry interstitial stored on the adapter.
 */
package app.core;

class FlurryDestroyTask implements Runnable {
  FlurryDestroyTask(FlurryInterstitialAd adapter) {
    this.adapter = adapter;
  }

  final FlurryInterstitialAd adapter;

  @Override
  public void run() {
    adapter.interstitial.destroy();
  }
}
