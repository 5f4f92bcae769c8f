/*
 * Runnable that shows the content of the adapter's Tapjoy placement, which must already exist.
 */
package app.core;

class TapjoyShowContentTask implements Runnable {
  TapjoyShowContentTask(TapjoyPlacementAdapter adapter) {
    this.adapter = adapter;
  }

  final TapjoyPlacementAdapter adapter;

  @Override
  public void run() {
    adapter.placement.showContent();
  }
}
