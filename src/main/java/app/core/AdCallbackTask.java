/*
 * Runnable that tells the adapter's interstitial loading is done, passing it the adapter's stored
 * loader.
 */
package app.core;

class AdCallbackTask implements Runnable {
  AdCallbackTask(StaticInterstitialAd adapter) {
    this.adapter = adapter;
  }

  final StaticInterstitialAd adapter;

  @Override
  public void run() {
    adapter.interstitial.notifyLoaded(adapter.adLoader);
  }
}
