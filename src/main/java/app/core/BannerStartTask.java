/*
 * Starts the banner load with the AdView and request that BannerLoadTask prepared; both must be
 * set first.
 */
package app.core;

class BannerStartTask implements Runnable {

    final AdExchangeBannerAdapter adapter;

    BannerStartTask(AdExchangeBannerAdapter realAdapter) {
        this.adapter = realAdapter;
    }

    @Override
    public void run() {
        adapter.adView.loadAd(adapter.adRequest);
    }
}
