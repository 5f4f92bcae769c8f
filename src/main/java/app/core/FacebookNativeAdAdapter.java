/*
 * Loads a Facebook native ad. onLoad creates it in the background through CreateNativeAdTask,
 * loadAd starts loading through LoadAdTask, and the error and loaded callbacks release the
 * inherited semaphore. getAdObject hands out the ad only once it reports loaded. FacebookSdkVideo
 * requests are prefetch-only and are loaded only on Wi-Fi.
 */
package app.core;

import android.net.ConnectivityManager;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class FacebookNativeAdAdapter extends BaseAdAdapter implements AdListener {

    protected NativeAd nativeAd;

    @Override
    protected void onLoad(final AdLoadContext context, AdPreferences preferences, AdPlacementBase
            placementInfo) {
        // Without Wi-Fi a video request returns with CONNECTIVITY_CAPPING and creates no ad, so
        // nativeAd stays null.
        if (request.getAdNetwork() == AdNetwork.FacebookSdkVideo && !AdUtils.isNetworkAvailable(ConnectivityManager
                .TYPE_WIFI)) { //we only prefetch video ads when on wifi, don't load otherwise
            errorMessage = "Failing facebook video ad: user is not on wifi";
            request.setErrorCode(AdErrorCode.CONNECTIVITY_CAPPING);
            return;
        }
        AdUtils.runInBackground(new CreateNativeAdTask(this, placementInfo));
    }

    @Override
    protected void loadAd() {
        AdUtils.runInBackground(new LoadAdTask(this));
    }

    @Override
    protected Object getAdObject() {
        // Returns null both when no ad exists and when one exists but has not finished loading.
        return nativeAd != null && nativeAd.isAdLoaded() ? nativeAd : null;
    }

    @Override
    public void cancel() {
        AdUtils.runInBackground(new DestroyTask(this));
    }

    @Override
    public void onError(com.facebook.ads.Ad ad, AdError adError) {
        // A null adError gets a fixed message instead of the ad network's text.
        errorMessage = adError != null ? adError.getErrorMessage() : "No known error cause: adError object is null";
        AdlibLogger.getInstance().debug(request.getAdType(), "[FacebookNativeAd] Native ad error: " + errorMessage);
        semaphore.release();
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        AdlibLogger.getInstance().debug(request.getAdType(), "[FacebookNativeAd] Native ad loaded");
        semaphore.release();
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
        AdlibLogger.getInstance().debug(request.getAdType(), "[FacebookNativeAd] Native ad clicked: ");
        // Clicks fire the tracking event; they do not touch the semaphore.
        AdUtils.fireTrackingEvent(getActivity(), request, null);
    }

    @Override
    protected boolean isPrefetchOnly() {
        return request.getAdNetwork() == AdNetwork.FacebookSdkVideo;
    }
}
