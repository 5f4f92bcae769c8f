/*
 * Flurry interstitial adapter: onLoad, loadAd and cancel each queue a task (create, fetch,
 * destroy) that works on the interstitial field, and the Flurry callbacks finish the load.
 * onFetched and onError release the semaphore stored by load, so the loader waits until one of
 * them arrives; error details are kept for getErrorMessage.
 */
package app.core;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;

public class FlurryInterstitialAd extends AbstractVideoAd implements FlurryAdInterstitialListener {

    /**
     * Holds a reference to the FlurryAdInterstitial instance created
     */
    FlurryAdInterstitial interstitial;

    @Override
    protected void onLoad(AdLoadContext context, AdPreferences preferences, AdPlacementBase adRequest) {
        AdUtils.runTask(new FlurryCreateTask(this, adRequest, preferences));
    }

    @Override
    protected void loadAd() {
        AdUtils.runTask(new FlurryFetchTask(this));
    }

    @Override
    public void cancel() {
        AdUtils.runTask(new FlurryDestroyTask(this));
    }

    /**
     * Checks the SDK object instead of the request, so it stays false until the create task has
     * set the field.
     */
    @Override
    public boolean isReady() {
        return interstitial != null && interstitial.isReady();
    }

    @Override
    public void show() {
        // Showing before creation does nothing.
        if (interstitial != null) {
            interstitial.displayAd();
        }
    }

    // -------------- [ Callback functions ] -----------
    @Override
    public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {
        // Success path of the fetch queued by loadAd.
        semaphore.release();
    }

    @Override
    public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {}

    @Override
    public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {}

    @Override
    public void onClose(FlurryAdInterstitial flurryAdInterstitial) {
        // This stops the full-screen timing that ImpressionReportManager started for this impression.
        ImpressionReportManager.stopTiming(AdType.FULL_SCREEN);
    }

    @Override
    public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {}

    @Override
    public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {}

    @Override
    public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {}

    @Override
    public void onError(
            FlurryAdInterstitial flurryAdInterstitial,
            FlurryAdErrorType flurryAdErrorType,
            int i)
    {
        // Example: a null type with code 3 gives "Error type: . Error code: 3".
        this.errorMessage = "Error type: "
                + (flurryAdErrorType != null ? flurryAdErrorType.toString() : "")
                + ". Error code: " + i;
        semaphore.release();
    }
}
