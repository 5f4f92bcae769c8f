/*
 * Runnable that asks the lifecycle handler for the TapJoy SDK, passing a TapjoyPlacementCallback
 * that continues once initialization succeeds or fails.
 */
package app.core;

class TapjoyPlacementRequestTask implements Runnable {
  TapjoyPlacementRequestTask(TapjoyPlacementAdapter adapter) {
    this.adapter = adapter;
  }

  final TapjoyPlacementAdapter adapter;

  @Override
  public void run() {
    AdlibManager.getInstance().getLifecycleHandler().requestSdk(AdNetwork.TapJoy, new TapjoyPlacementCallback(this));
  }
}
