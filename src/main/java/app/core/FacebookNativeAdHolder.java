/*
 * Wraps a loaded Facebook NativeAd so the native view registry can bind, unbind and destroy it; it
 * counts as valid only while the ad is non-null and reports itself loaded.
 */
package app.core;

import android.view.View;

import com.facebook.ads.NativeAd;

class FacebookNativeAdHolder extends AdWrapperBase<NativeAd> {
  FacebookNativeAdHolder(FacebookNativeViewAdapter adapter, NativeAd ad) {
    super(ad);
    this.adapter = adapter;
  }

  final FacebookNativeViewAdapter adapter;

  @Override
  public boolean isValid() {
    return this.ad != null && this.ad.isAdLoaded();
  }

  @Override
  public void bindView(View adView) {
    this.ad.registerViewForInteraction(adView);
  }

  @Override
  public void unbind() {
    this.ad.unregisterView();
  }

  @Override
  public void destroy() {
    this.ad.destroy();
  }
}
