/*
 * Close listener for full-screen ads that ends impression timing on dismiss and ignores show
 * events.
 */
package app.core;

class FullScreenCloseListener implements AdCloseListener {

    final InterstitialFactory parent;

    FullScreenCloseListener(InterstitialFactory parent) {
        this.parent = parent;
    }

    @Override
    public void onShow(AdEvent event) {
    }

    @Override
    public void onDismiss(AdEvent event) {
        ImpressionReportManager.stopTiming(AdType.FULL_SCREEN);
    }
}
