/*
 * Loads a Millennial inline ad in two steps. onLoad posts InlineLoadRunnable to create the
 * container and ad, and loadAd then either posts InlineRequestRunnable or, when no ad exists, ends
 * the load at once. The inner AdListener finishes the load: success sets adLoaded, failure records
 * the error on the request, and both clear loadInProgress and release the semaphore.
 * loadInProgress is static and volatile, so it is shared by every instance and seen across
 * threads.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;

import com.millennialmedia.InlineAd;

/**
 * Millennial inline ad shown through the full-screen ad flow. The instance is created on the UI
 * thread at load time, and the request is issued from loadAd.
 */
public class MillennialInlineAdapter extends AbstractFullScreenAd {
    /**
     * These fields are package-private so the runnables can fill and read them.
     */
    InlineAd inlineAd;
    FrameLayout adView;
    InlineAd.InlineAdMetadata metadata;

    /**
     * Set only in onRequestSucceeded, and returned by isDismissed.
     */
    private boolean adLoaded;

    public static volatile boolean loadInProgress = false;

    @Override
    protected void onLoad(AdLoadContext context, AdPreferences preferences, AdPlacementBase request) {
        // initialize the ad on the UI thread
        AdUtils.runOnUiThread(new InlineLoadRunnable(this, request));
    }

    @Override
    protected void loadAd() {
        // inlineAd is non-null only after InlineLoadRunnable created it. When it is null, the flag
        // is cleared and the semaphore released here, because no listener callback will do it.
        if (this.inlineAd != null) {
            AdUtils.runOnUiThread(new InlineRequestRunnable(this));
        } else {
            loadInProgress = false;
            this.semaphore.release();
        }
    }

    @Override
    public boolean isDismissed() {
        return adLoaded;
    }

    @Override
    public View getView() {
        return adView;
    }

    /**
     * Left empty, so pausing has no effect on the inline ad.
     */
    @Override
    public void onPause() {
    }

    /**
     * Left empty, so hiding has no effect on the inline ad.
     */
    @Override
    public void setHidden(boolean hide) {
    }

    /**
     * An inner class so the callbacks can reach the outer adapter's request, semaphore and
     * adLoaded field.
     */
    class AdListener implements InlineAd.InlineListener {

        @Override
        public void onRequestSucceeded(InlineAd inlineAd) {
            AdlibLogger.getInstance().debug(request.getAdType(), "[MillennialSdkImplementor] Millennial ad loaded");
            adLoaded = true;
            loadInProgress = false;
            semaphore.release();
        }

        @Override
        public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus errorStatus) {
            String error = "[MillennialSdkImplementor] Millennial ad failed to load [errorCode=" + errorStatus.getErrorCode() + "] [description=" + errorStatus.getDescription() + "]";
            AdlibLogger.getInstance().error(request.getAdType(), error);
            request.setErrorMessage(error);
            loadInProgress = false;
            semaphore.release();
        }

        @Override
        public void onClicked(InlineAd inlineAd) {
            AdlibLogger.getInstance().debug(request.getAdType(), "[MillennialSdkImplementor] Millennial ad clicked");
            // A click opens the ad through AdUtils with the adapter's activity and request.
            AdUtils.openAd(getActivity(), request, null);
        }

        @Override
        public void onResize(InlineAd inlineAd, int width, int height) {
            AdlibLogger.getInstance().debug(request.getAdType(), "[MillennialSdkImplementor] Millennial ad resize");
        }

        @Override
        public void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize) {
            AdlibLogger.getInstance().debug(request.getAdType(), "[MillennialSdkImplementor] Millennial ad resized");
        }

        @Override
        public void onExpanded(InlineAd inlineAd) {
            AdlibLogger.getInstance().debug(request.getAdType(), "[MillennialSdkImplementor] Millennial ad expanded");
        }

        @Override
        public void onCollapsed(InlineAd inlineAd) {
            AdlibLogger.getInstance().debug(request.getAdType(), "[MillennialSdkImplementor] Millennial ad collapsed");
        }

        @Override
        public void onAdLeftApplication(InlineAd inlineAd) {
            AdlibLogger.getInstance().debug(request.getAdType(), "[MillennialSdkImplementor] Millennial ad left application");
        }
    }
}
