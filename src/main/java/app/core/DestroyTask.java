/*
 * Background task that destroys the Facebook adapter's native ad, and does nothing if none was
 * created.
 */
package app.core;

class DestroyTask implements Runnable {

    final FacebookNativeAdAdapter adapter;

    DestroyTask(FacebookNativeAdAdapter realAdapter) {
        this.adapter = realAdapter;
    }

    @Override
    public void run() {
        if (adapter.nativeAd != null) {
            adapter.nativeAd.destroy();
        }

    }
}
