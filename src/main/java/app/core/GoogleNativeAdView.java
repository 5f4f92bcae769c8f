/*
 * Renders a Google native ad, either a content ad or an app-install ad. It inflates its own layout
 * and binds the headline, body, call to action, label and images into the Google ad view.
 * renderNativeAd chooses the branch by the holder's runtime type, records isContentAd and
 * loadTime, and replaces the inherited container with the freshly inflated view. isContentAd must
 * be set before getLayoutId runs, because it selects between content and install layouts. loadTime
 * later drives isExpired, and destroy releases whichever ad object is held.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

import app.core.GoogleNativeAd.NativeImage;
import app.core.R.LayoutIds;
import app.core.R.ResourceIds;
import app.core.R.StringIds;

public class GoogleNativeAdView extends AdErrorType {
    private boolean isContentAd;
    private long loadTime;

    public GoogleNativeAdView(Context context, GoogleNativeAd nativeAdHolder, AdRequest adRequest) {
        super(context, nativeAdHolder, adRequest);
    }

    @Override
    protected void renderAd(ViewGroup adContanier, Object ad, NativeAdRenderListener callBack) {
        renderNativeAd(adContanier, (GoogleNativeAd) ad, callBack);
    }

    protected void renderNativeAd(ViewGroup adContainer, GoogleNativeAd holder, NativeAdRenderListener callback) {
        // The load time is stamped before either branch, so even a render that fails validation
        // starts the one-hour expiry clock.
        loadTime = System.currentTimeMillis();
        if (holder instanceof GoogleContentAds) {
            // Set before inflating, because getLayoutId reads it to choose the content layout
            // instead of the install layout.
            isContentAd = true;
            // The inflated view becomes the inherited container and is cast to
            // NativeContentAdView, so the content layouts need that view type as their root.
            ViewGroup l = (ViewGroup) inflater.inflate(getLayoutId(), null, false);
            container = l;
            renderContentAd((GoogleContentAds) holder, (NativeContentAdView) l, callback);
        } else if (holder instanceof GoogleNativeAds) {
            isContentAd = false;
            ViewGroup l = (ViewGroup) inflater.inflate(getLayoutId(), null, false);
            container = l;
            renderAppInstallAd((GoogleNativeAds) holder, (NativeAppInstallAdView) l, callback);
        }
    }

    private void renderAppInstallAd(GoogleNativeAds ads, NativeAppInstallAdView adView, NativeAdRenderListener callback) {
        String title = ads.getHeadline().toString();
        String description = ads.getBody().toString();
        String image = "";
        // Request overrides win over the ad's own call to action. The sponsored label falls back
        // to the sponsored_label string, not to anything from the ad.
        String callToAction = !TextUtils.isEmpty(adRequest.getCallToAction()) ? adRequest.getCallToAction() : ads.getCallToAction().toString();
        String sponsoredLabel = !TextUtils.isEmpty(adRequest.getSponsoredLabel()) ? adRequest.getSponsoredLabel() : context.getString(StringIds.sponsored_label);
        // Only the first image is used. With no images, the image value stays empty for the check
        // below.
        if (!ads.getImages().isEmpty()) {
            image = ads.getImages().get(0).getUri().toString();
        }

        List<String> errors = new ErrorListBuilder()
                .put("title", title)
                .put("description", description)
                .put("image", image)
                .put("cta", callToAction).getEmptyKeys();

        // Any reported key fails the render on adView with the formatted key list, before anything
        // is bound.
        if (!errors.isEmpty()) {
            callback.onAdFailed(adView, this, new ErrorMessage("Some of the resources are missing", formatErrors(errors)));
            return;
        }

        // The image URL is stored on the request only after validation has passed.
        adRequest.setImageUrl(image);

        // The headline is bound to the default_native_description view and the body to
        // default_native_title. renderContentAd uses the same pairing, so layouts must place these
        // views accordingly.
        adView.setHeadlineView(adView.findViewById(ResourceIds.default_native_description));
        ((TextView) adView.getHeadlineView()).setText(title);

        adView.setBodyView(adView.findViewById(ResourceIds.default_native_title));
        ((TextView) adView.getBodyView()).setText(description);
        // Adds right padding of 8 dp, converted to pixels, beside the body text.
        adView.getBodyView().setPadding(0, 0, AdUtils.dpToPx(8), 0);


        adView.setCallToActionView(adView.findViewById(ResourceIds.default_native_cta));
        ((TextView) adView.getCallToActionView()).setText(callToAction);
        // The sponsored label is shown through the store view slot.
        adView.setStoreView(adView.findViewById(ResourceIds.default_native_sponsored_label));
        ((TextView) adView.getStoreView()).setText(sponsoredLabel);

        List<NativeImage> images = ads.getImages();
        // The image view is registered and filled only when the ad has at least one image.
        if (images.size() > 0) {
            adView.setImageView(adView.findViewById(ResourceIds.default_native_image));
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Binds the ad to the view after all its asset views have been registered.
        adView.setNativeAd(ads);

        callback.onAdRendered(adView, this);
    }

    /**
     * Follows the same flow as the install ad, with three differences. The image is not part of
     * the missing-key check. It binds an advertiser view instead of a store view. It also binds a
     * logo.
     */
    private void renderContentAd(GoogleContentAds ads, NativeContentAdView adView, NativeAdRenderListener callback) {
        String title = ads.getHeadline().toString();
        String description = ads.getBody().toString();
        String callToAction = !TextUtils.isEmpty(adRequest.getCallToAction())
                ? adRequest.getCallToAction()
                : ads.getCallToAction().toString();
        String sponsoredLabel = !TextUtils.isEmpty(adRequest.getSponsoredLabel())
                ? adRequest.getSponsoredLabel()
                : context.getString(StringIds.sponsored_label);

        List<String> errors = new ErrorListBuilder()
                .put("title", title)
                .put("description", description)
                .put("cta", callToAction).getEmptyKeys();

        if (!errors.isEmpty()) {
            callback.onAdFailed(adView, this, new ErrorMessage("Some of the resources are missing", formatErrors(errors)));
            return;
        }

        adView.setHeadlineView(adView.findViewById(ResourceIds.default_native_description));
        ((TextView) adView.getHeadlineView()).setText(title);

        adView.setBodyView(adView.findViewById(ResourceIds.default_native_title));
        ((TextView) adView.getBodyView()).setText(description);
        adView.getBodyView().setPadding(0, 0, AdUtils.dpToPx(8), 0);

        adView.setCallToActionView(adView.findViewById(ResourceIds.default_native_cta));
        ((TextView) adView.getCallToActionView()).setText(callToAction);
        adView.setAdvertiserView(adView.findViewById(ResourceIds.default_native_sponsored_label));
        ((TextView) adView.getAdvertiserView()).setText(sponsoredLabel);

        adView.setLogoView(adView.findViewById(ResourceIds.default_native_logo));
        NativeImage logoImage = ads.getLogo();
        // A null logo hides the logo view with GONE so it takes no layout space.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        List<NativeImage> images = ads.getImages();
        if (images.size() > 0) {
            // Unlike the install path, the image URL is stored on the request only when an image
            // exists.
            adRequest.setImageUrl(images.get(0).getUri().toString());
            adView.setImageView(adView.findViewById(ResourceIds.default_native_image));
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(ads);

        callback.onAdRendered(adView, this);
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {

    }

    @Override
    public boolean isExpired() {
        // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000. An ad loaded at time t counts as
        // expired from t + 3,600,001 ms, or sooner if the base class says so.
        long rulesTimeoutInterval = 60 * 60 * 1000;
        return super.isExpired() || System.currentTimeMillis() - loadTime > rulesTimeoutInterval;
    }

    @Override
    public void destroy() {
        // Only the held Google ad object is destroyed. Any other adObject type is left alone.
        if (adObject instanceof GoogleNativeAds) {
            ((GoogleNativeAds) adObject).destroy();
        } else if (adObject instanceof GoogleContentAds) {
            ((GoogleContentAds) adObject).destroy();
        }
    }

    @Override
    protected int getLayoutId() {
        // RECT and BANNER each pick the content or install variant by isContentAd. Any other ad
        // type gets the content banner layout, even for install ads.
        switch (getAdRequest().getAdType()) {
            case RECT:
                return isContentAd ? LayoutIds.google_native_content_lrec : LayoutIds.google_native_install_lrec;
            case BANNER:
                return isContentAd ? LayoutIds.google_native_content_banner : LayoutIds.google_native_install_banner;
        }
        return LayoutIds.google_native_content_banner;
    }


}
