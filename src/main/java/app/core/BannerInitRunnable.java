/*
 * Puts a banner ad view into the INIT refresh state when run, so the state change can be scheduled
 * instead of applied inline.
 */
package app.core;

import com.galvidex.adlib.ui.AdView;
import com.galvidex.adlib.ui.BannerAdView;

public class BannerInitRunnable implements Runnable {
    final BannerAdView bannerView;

    public BannerInitRunnable(BannerAdView bannerView) {
        this.bannerView = bannerView;
    }

    public void run() {
        this.bannerView.setState(AdView.RefreshMessage.INIT);
    }
}
