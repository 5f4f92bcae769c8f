/*
 * Adapts a Flurry native ad to AdWrapperBase. The ad counts as valid only while it is non-null,
 * ready and not expired. bindView and unbind set and remove the ad's tracking view, and destroy
 * passes straight to the ad.
 */
package app.core;

import android.view.View;

import com.flurry.android.ads.FlurryAdNative;

class FlurryNativeAdWrapper extends AdWrapperBase<FlurryAdNative> {
    final FlurryNativeAdListener adapter;

    FlurryNativeAdWrapper(FlurryNativeAdListener adapter, FlurryAdNative ad) {
        super(ad);
        this.adapter = adapter;
    }

    @Override
    public boolean isValid() {
        return ad != null && ad.isReady() && !ad.isExpired();
    }

    @Override
    public void bindView(View view) {
        ad.setTrackingView(view);
    }

    @Override
    public void unbind() {
        ad.removeTrackingView();
    }

    @Override
    public void destroy() {
        ad.destroy();
    }
}
