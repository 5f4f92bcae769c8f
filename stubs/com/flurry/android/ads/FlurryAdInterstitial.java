// Stand-in for Flurry's com.flurry.android.ads.FlurryAdInterstitial: a network with no ad to give (every fetch reports a fetch error).
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FlurryAdInterstitial {
    /** Error code reported when there is no ad to fill the space. */
    private static final int NO_AD_AVAILABLE = 1;

    private final Context context;
    private final String adSpaceName;
    private FlurryAdInterstitialListener listener;
    private FlurryAdTargeting targeting;

    public FlurryAdInterstitial(Context context, String adSpaceName) {
        this.context = context;
        this.adSpaceName = adSpaceName;
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
        this.targeting = targeting;
    }

    public void fetchAd() {
        report(FlurryAdErrorType.FETCH);
    }

    public boolean isReady() {
        return false;
    }

    /** Nothing was fetched, so there is nothing to show. */
    public void displayAd() {
        report(FlurryAdErrorType.RENDER);
    }

    public void destroy() {
        listener = null;
    }

    private void report(final FlurryAdErrorType errorType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(FlurryAdInterstitial.this, errorType, NO_AD_AVAILABLE);
                }
            }
        });
    }
}
