/*
 * Serves an ad config already carried on the request instead of fetching one. prepare keeps the
 * request's native ad, and load schedules a DirectNativeLoadTask on the shared timer with the
 * caller's semaphore after a delay of 1000. getAds returns that config in a fresh list.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class DirectNativeRequestImplementor implements AdInterface {

    private AdConfig nativeAdResponse;

    @Override
    public void prepare(AdLoadContext loadContext, AdPreferences preferences, AdRequest request, AdPlacementBase placement) {
        nativeAdResponse = request.getNativeAd();
    }

    @Override
    public void load(AdRequest response, final TimeoutSemaphore semaphore) {
        long delay = 1000;
        TimerHolder.getTimer().schedule(new DirectNativeLoadTask(this, semaphore), delay);
    }

    @Override
    public void cancel() {
    }

    @Override
    public List<AdConfig> getAds() {
        List<AdConfig> list = new ArrayList<>();
        // The list always holds exactly one element, and that element is null if prepare found no
        // native ad on the request.
        list.add(nativeAdResponse);
        return list;
    }

    @Override
    public String getErrorMessage() {
        return "PingerNativeRequestImplementor nativeAdResponse: " + nativeAdResponse;
    }

}
