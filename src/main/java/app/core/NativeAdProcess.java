package app.core;

import android.view.ViewGroup;

/**
 * Shows a native ad the network sent in the app's own layout: the ad is rendered on the main
 * thread, and the waiting loader is released once it is drawn or known to be unusable.
 */
public class NativeAdProcess extends AdProcess implements NativeAdRenderListener {

    final AdErrorType<?> adView;
    private final TimeoutSemaphore semaphore;
    private boolean finished;

    public NativeAdProcess(AdErrorType<?> adView, TimeoutSemaphore semaphore) {
        this.adView = adView;
        this.semaphore = semaphore;
    }

    @Override
    public DisplayableAd start() {
        getHandler().post(new NativeRenderRunnable(this));
        return adView;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void cancel() {
        adView.destroy();
    }

    @Override
    public void onAdRendered(ViewGroup container, AdErrorType<?> ad) {
        finished = true;
        semaphore.release();
    }

    @Override
    public void onAdFailed(ViewGroup container, AdErrorType<?> ad, AdErrorType.ErrorMessage error) {
        ad.getAdRequest().setErrorMessage(error.toString());
        semaphore.release();
    }
}
