/*
 * Renders a GoogleNativeAd by moving the caller's view into a Google native ad view. Validity
 * lasts one hour from the parent adapter's loadTime. A GoogleNativeAds ad gets an app install view
 * and any other ad a content view, and both use the same five child ids for their matching slots.
 * destroy calls destroy on whichever of the two known ad types it holds.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

/**
 * Wraps a GoogleNativeAd and renders it in a Google native ad view built around the caller's
 * layout.
 */
class NativeAdWrapper extends AdWrapperBase<GoogleNativeAd> {
    final GoogleNativeViewAdapter parent;

    NativeAdWrapper(GoogleNativeViewAdapter parent, GoogleNativeAd nativeAd) {
        super(nativeAd);
        this.parent = parent;
    }

    @Override
    public boolean isValid() {
        // 60 * 60 * 1000 is 3,600,000 ms. An ad loaded 3,599,999 ms ago is still valid, and one
        // loaded 3,600,000 ms ago is not.
        return ad != null && (System.currentTimeMillis() - parent.loadTime) < (60 * 60 * 1000);
    }

    @Override
    public void bindView(View view) {
        // The view must already have a ViewGroup parent. It is removed first because a view can
        // have only one parent. This local parent shadows the adapter field, which is reached as
        // this.parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);

        NativeAdView adView;
        // Only GoogleNativeAds instances use the install layout with a store view; everything else
        // uses the content layout with an image and advertiser view.
        if (ad instanceof GoogleNativeAds) {
            // app install ad view
            NativeAppInstallAdView installAdView = new NativeAppInstallAdView(this.parent.getContext());
            installAdView.addView(view);
            installAdView.setHeadlineView(view.findViewById(ResourceIds.title));
            installAdView.setBodyView(view.findViewById(ResourceIds.description));
            installAdView.setIconView(view.findViewById(ResourceIds.icon_container));
            installAdView.setCallToActionView(view.findViewById(ResourceIds.cta_layout));
            installAdView.setStoreView(view.findViewById(ResourceIds.sponsor_label));
            adView = installAdView;
        } else {
            // content ad view
            NativeContentAdView contentAdView = new NativeContentAdView(this.parent.getContext());
            contentAdView.addView(view);
            contentAdView.setHeadlineView(view.findViewById(ResourceIds.title));
            contentAdView.setBodyView(view.findViewById(ResourceIds.description));
            contentAdView.setImageView(view.findViewById(ResourceIds.icon_container));
            contentAdView.setCallToActionView(view.findViewById(ResourceIds.cta_layout));
            contentAdView.setAdvertiserView(view.findViewById(ResourceIds.sponsor_label));
            adView = contentAdView;
        }

        adView.setNativeAd(ad);
        // addView without an index appends the ad view as the last child, not at the position the
        // caller's view had.
        parent.addView(adView);
    }

    @Override
    public void unbind() {
    }

    @Override
    public void destroy() {
        if (ad instanceof GoogleContentAds) {
            ((GoogleContentAds) ad).destroy();
        } else if (ad instanceof GoogleNativeAds) {
            ((GoogleNativeAds) ad).destroy();
        }
    }
}
