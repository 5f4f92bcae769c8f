/*
 * Loads Flurry native ads and reuses ready ads from an AdNativePool kept per ad type and network.
 * onLoad takes a pooled ad if one is ready and otherwise creates a new one through FlurryLoadTask.
 * loadAd then passes the pooled ad straight to onFetched, or calls fetchAd on the new one.
 * onFetched and onError release the inherited semaphore, and only a valid fetched ad becomes
 * loadedAd.
 */
package app.core;

import android.text.TextUtils;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;

public class FlurryNativeAdAdapter extends BaseAdAdapter implements FlurryAdNativeListener {

    protected FlurryAdNative flurryAd;
    /**
     * Ad taken from the pool in onLoad; null means a fresh ad has to be fetched.
     */
    protected FlurryAdNative fetchedAd;
    protected AdNativePool adManager;
    protected Object loadedAd;
    protected String flurryErrorMessage = "";

    @Override
    protected void onLoad(AdLoadContext context, AdPreferences preferences, AdPlacementBase placementInfo) {
        adManager = AdNativePool.getInstance(request.getAdType(), request.getAdNetwork());
        fetchedAd = adManager.takeReadyAd();
        if (fetchedAd == null) {
            AdUtils.runInBackground(new FlurryLoadTask(this, preferences, context, placementInfo));
        }
    }

    @Override
    protected void loadAd() {
        if (fetchedAd != null) {
            // Marks the request as served from the pool before handing over the ad.
            request.setCached(true);
            onFetched(fetchedAd);
        } else {
            flurryAd.fetchAd();
        }
    }

    @Override
    public void cancel() {
        if (flurryAd != null) {
            // An in-flight ad is handed back to the pool with the reason "timeout".
            adManager.addAd(flurryAd, "timeout");
        }
    }

    @Override
    protected Object getAdObject() {
        return loadedAd;
    }

    @Override
    public String getErrorMessage() {
        // flurryErrorMessage starts empty, so the fallback text is returned until onError sets it.
        return !TextUtils.isEmpty(flurryErrorMessage) ? flurryErrorMessage : "No error available";
    }

    @Override
    public void onFetched(FlurryAdNative fan) {
        // A null, expired or not-ready ad is dropped and leaves loadedAd null, but the semaphore
        // is still released.
        if (isFetchedValid(fan)) {
            loadedAd = fan;
        }
        semaphore.release();
    }

    @Override
    public void onShowFullscreen(FlurryAdNative fan) {
        AdlibLogger.getInstance().info(request.getAdType(), "{FlurryAdNative] Ad expanded");
    }

    @Override
    public void onCloseFullscreen(FlurryAdNative fan) {
        AdlibLogger.getInstance().info(request.getAdType(), "{FlurryAdNative] Ad collapsed");
    }

    @Override
    public void onAppExit(FlurryAdNative fan) {
        AdlibLogger.getInstance().info(request.getAdType(), "{FlurryAdNative] Ad exited app");
    }

    @Override
    public void onClicked(FlurryAdNative fan) {
        AdlibLogger.getInstance().info(request.getAdType(), "{FlurryAdNative] Ad clicked");
        AdUtils.fireTrackingEvent(getActivity(), request, null);
    }

    @Override
    public void onImpressionLogged(FlurryAdNative fan) {
        AdlibLogger.getInstance().info(request.getAdType(), "{FlurryAdNative] Impression logged");
    }

    @Override
    public void onError(FlurryAdNative fan, FlurryAdErrorType flurryAdErrorType, int i) {
        AdlibLogger.getInstance().info(request.getAdType(), "{FlurryAdNative] Ad error");
        // A null error type leaves the type text empty, for example "Error type: . Error code: 3".
        flurryErrorMessage = "Error type: " + (flurryAdErrorType != null ? flurryAdErrorType.toString() : "") + ". Error code: " + i;
        // The failed ad is removed from the pool before the waiting loader is released.
        adManager.removeAd(fan, "fetch error");
        semaphore.release();
    }

    protected boolean isFetchedValid(FlurryAdNative fan) {
        return fan != null && !fan.isExpired() && fan.isReady();
    }
}
