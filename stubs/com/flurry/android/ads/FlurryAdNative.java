// Stand-in for Flurry's com.flurry.android.ads.FlurryAdNative: a network with no ad to give (every fetch reports a fetch error).
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class FlurryAdNative {
    /** Error code reported when there is no ad to fill the space. */
    private static final int NO_AD_AVAILABLE = 1;

    private final Context context;
    private final String adSpaceName;
    private FlurryAdNativeListener listener;
    private FlurryAdTargeting targeting;

    public FlurryAdNative(Context context, String adSpaceName) {
        this.context = context;
        this.adSpaceName = adSpaceName;
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
        this.targeting = targeting;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, NO_AD_AVAILABLE);
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public boolean isExpired() {
        return false;
    }

    /** No ad was fetched, so there are no assets. */
    public FlurryAdNativeAsset getAsset(String assetName) {
        return null;
    }

    public void setTrackingView(View view) {
    }

    public void removeTrackingView() {
    }

    public void destroy() {
        listener = null;
    }
}
