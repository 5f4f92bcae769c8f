/*
 * Loads a Google native ad as either a content ad or an app-install ad. onLoad runs AdRequestTask
 * and loadAd runs GoogleLoadTask, which builds and uses both builders, so the first task has to
 * finish before the second. Whichever ad arrives is stored in nativeAd and releases the inherited
 * semaphore, while LoadListener releases it on failure.
 */
package app.core;

public class GoogleNativeAdAdapter extends BaseAdAdapter implements GoogleNativeAds.AppInstallListener,
        GoogleContentAds.ContentAdListener {

    protected GoogleAds.AdLoaderBuilder adRequestBuilder;
    protected GoogleTargeting.TargetingBuilder targetingBuilder;
    protected GoogleNativeAd nativeAd;

    /**
     * Its helper key is passed to the loader builder in AdRequestTask.
     */
    protected GoogleSdkHelper.SdkHelperImpl sdkHelper = new GoogleSdkHelper.SdkHelperImpl();

    /**
     * Load native ad.
     *
     * @param context the context
     */
    @Override
    protected void onLoad(AdLoadContext context, AdPreferences preferences, AdPlacementBase placementInfo) {


        // The builders are created in the background here and are used by GoogleLoadTask from
        // loadAd.
        AdUtils.runInBackground(new AdRequestTask(this, context, placementInfo));
    }

    @Override
    protected void loadAd() {
        AdUtils.runInBackground(new GoogleLoadTask(this));
    }

    @Override
    public void onContentAdLoaded(GoogleContentAds contentAd) {
        AdlibLogger.getInstance().debug(request.getAdType(), "[GoogleNativeAdsSdkImplementor] Content native ad loaded");
        // Both ad types share nativeAd, so a later callback overwrites an earlier one.
        nativeAd = contentAd;
        semaphore.release();
    }

    @Override
    public void onAppInstallAdLoaded(GoogleNativeAds appInstallAd) {
        AdlibLogger.getInstance().debug(request.getAdType(), "[GoogleNativeAdsSdkImplementor] Install native ad loaded");
        nativeAd = appInstallAd;
        semaphore.release();
    }

    @Override
    protected Object getAdObject() {
        return nativeAd;
    }

    protected void trackImpression() {
        AdUtils.fireTrackingEvent(getContext(), request, null);
    }

    class LoadListener extends GoogleAdListener {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // errorMessage is set before the release so the waiting loader can read it.
            errorMessage = "Ad failed to load. Error code: " + errorCode;
            AdlibLogger.getInstance().debug(request.getAdType(), "[GoogleNativeAdsSdkImplementor] Native ad error: " + errorMessage);
            semaphore.release();
        }

        @Override
        public void onAdLoaded() {
            // Success is signalled by the typed callbacks above rather than here, so this method
            // does not release the semaphore.
            AdlibLogger.getInstance().debug(request.getAdType(), "[GoogleNativeAdsSdkImplementor] onAdLoaded");

        }

        @Override
        public void onAdClosed() {
            AdlibLogger.getInstance().debug(request.getAdType(), "[GoogleNativeAdsSdkImplementor] onAdClosed");
        }

        @Override
        public void onAdOpened() {
            AdlibLogger.getInstance().debug(request.getAdType(), "[GoogleNativeAdsSdkImplementor] onAdOpened");
            // Opening the ad fires the tracking event through trackImpression.
            trackImpression();

        }

        @Override
        public void onAdLeftApplication() {
            AdlibLogger.getInstance().debug(request.getAdType(), "[GoogleNativeAdsSdkImplementor] onAdLeftApplication");
        }
    }

}
