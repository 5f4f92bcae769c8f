/*
 * Runnable that requests the SDK from the lifecycle handler, keyed by the request's ad context,
 * with a TapjoySdkCallback to continue.
 */
package app.core;

class TapjoySdkRequestTask implements Runnable {
  TapjoySdkRequestTask(TapjoyContentAdapter adapter) {
    this.adapter = adapter;
  }

  final TapjoyContentAdapter adapter;

  @Override
  public void run() {
    AdlibManager.getInstance().getLifecycleHandler().requestSdk(adapter.request.getAdContext(), new TapjoySdkCallback(this));
  }
}
