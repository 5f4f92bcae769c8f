/*
 * Interstitial adapter driven by tasks: onLoad queues a task given this adapter and the placement,
 * loadAd queues a callback task, and readiness and showing go through the interstitial field.
 */
package app.core;

public class StaticInterstitialAd extends AbstractVideoAd
{
    /**
     * Holds a reference to the ad loader.
     */
    GoogleTargeting adLoader;

    /**
     * Holds a reference to the interstitial handle
     */
    InterstitialAdHandle interstitial;

    @Override
    protected void onLoad(AdLoadContext context, AdPreferences preferences, AdPlacementBase adRequest) {
        AdUtils.runTask(new GoogleAdRequestTask(this, adRequest));
    }

    @Override
    protected void loadAd() {
        AdUtils.runTask(new AdCallbackTask(this));
    }

    @Override
    public boolean isReady() {
        // False until a task has set the interstitial.
        return interstitial != null && interstitial.isReady();
    }

    @Override
    public void show() {
        if (interstitial != null) {
            interstitial.show();
        }
    }

    /**
     * Its load callbacks release the outer adapter's semaphore, recording for example "Error code:
     * 3" on failure; closing stops full-screen impression timing.
     */
    class AdLoadListener extends GoogleAdListener {
        @Override
        public void onAdFailedToLoad(int error) {
            super.onAdFailedToLoad(error);
            errorMessage = "Error code: " + error;
            semaphore.release();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            semaphore.release();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            ImpressionReportManager.stopTiming(AdType.FULL_SCREEN);
        }
    }
}
