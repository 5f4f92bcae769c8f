/*
 * Wraps a Google AdView banner in the adapter lifecycle and hands each step to a background task.
 * BannerLoadTask builds the view, targeting and listener, BannerStartTask loads the view with the
 * built request, and BannerDestroyTask detaches and destroys the view. The adView and adRequest
 * fields are shared with those tasks, so onLoad's task must have run before loadAd or destroy use
 * them. ExchangeListener releases the inherited semaphore on success or failure, which ends the
 * wait for a result.
 */
package app.core;

import android.view.View;

import com.google.android.gms.ads.AdView;

public class AdExchangeBannerAdapter extends AbstractFullScreenAd {

    AdView adView;
    GoogleTargeting adRequest;
    /**
     * Set only by ExchangeListener.onAdLoaded and returned by isDismissed.
     */
    private boolean adLoaded;

    @Override
    protected void onLoad(AdLoadContext context, AdPreferences preferences, AdPlacementBase placementInfo) {
        AdUtils.runInBackground(new BannerLoadTask(this, placementInfo, preferences));
    }

    @Override
    protected void loadAd() {
        AdUtils.runInBackground(new BannerStartTask(this));
    }

    @Override
    public void setPaused(boolean isPaused) {
    }

    @Override
    public void destroy() {
        AdUtils.runInBackground(new BannerDestroyTask(this));
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public boolean isDismissed() {
        return adLoaded;
    }

    class ExchangeListener extends GoogleAdListener {

        @Override
        public void onAdClosed() {
            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.SDK, "Google ad exchange ad closed");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            String message = "Google ad exchange ad failed to load; errorCode = " + errorCode;
            AdlibLogger.getInstance().error(AdlibLogger.LogArea.SDK, message);
            // The error message goes onto request before the semaphore is released, so the waiting
            // side can read it.
            request.setErrorMessage(message);
            destroy();
            semaphore.release();
        }

        @Override
        public void onAdLeftApplication() {
            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.SDK, "Google ad exchange ad left application");
        }

        @Override
        public void onAdLoaded() {
            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.SDK, "Google ad exchange ad loaded");
            adLoaded = true;
            semaphore.release();
        }

        @Override
        public void onAdOpened() {
            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.SDK, "Google ad exchange ad opened");
            AdUtils.fireTrackingEvent(getActivity(), request, null);
        }
    }
}
