/*
 * Clears the banner's listener and destroys its AdView, which BannerLoadTask must already have
 * created.
 */
package app.core;

class BannerDestroyTask implements Runnable {

    final AdExchangeBannerAdapter adapter;

    BannerDestroyTask(AdExchangeBannerAdapter realAdapter) {
        this.adapter = realAdapter;
    }

    @Override
    public void run() {
        adapter.adView.setAdListener(null);
        adapter.adView.destroy();
    }
}
