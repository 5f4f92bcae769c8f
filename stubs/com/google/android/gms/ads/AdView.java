// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: a network with no ad to give (every load fails with no fill).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import app.core.AdSizes;
import app.core.GoogleAdListener;
import app.core.GoogleTargeting;

public class AdView extends FrameLayout {
    /** The error code of a request that got no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdSizes adSize;
    private String adUnitId;
    private GoogleAdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSizes adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(GoogleAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(GoogleTargeting targeting) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
