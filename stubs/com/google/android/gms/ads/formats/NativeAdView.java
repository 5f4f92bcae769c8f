// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAdView: the frame a native ad is shown in.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NativeAdView extends FrameLayout {
    private Object nativeAd;

    NativeAdView(Context context) {
        super(context);
    }

    /** The ad object is the app's own holder of the loaded ad. */
    public void setNativeAd(Object nativeAd) {
        this.nativeAd = nativeAd;
    }
}
