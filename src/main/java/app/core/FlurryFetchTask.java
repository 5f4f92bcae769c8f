/*
 * Runnable that starts an ad fetch on the adapter's stored Flurry interstitial.
 */
package app.core;

class FlurryFetchTask implements Runnable {
  FlurryFetchTask(FlurryInterstitialAd adapter) {
    this.adapter = adapter;
  }

  final FlurryInterstitialAd adapter;

  @Override
  public void run() {
    adapter.interstitial.fetchAd();
  }
}
