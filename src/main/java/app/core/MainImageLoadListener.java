/*
 * Finishes rendering a Flurry native ad once its main image bitmap has loaded. On success it shows
 * the bitmap and stores the animation duration. It resizes RECT ads from the bitmap's aspect ratio
 * and fills the logo, title, description and call to action. It then registers the tracking view
 * and reports the render. On failure it reports an error and destroys the Flurry ad. Views are
 * looked up in the ad view's container, while tracking and the rendered callback use the container
 * passed to the constructor.
 */
package app.core;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;

import app.core.R.ResourceIds;
import app.core.R.StringIds;

class MainImageLoadListener implements AdCallback {
    final FlurryNativeAd adView;
    final FlurryAdNativeAsset logoAsset;
    final FlurryAdNativeAsset descriptionAsset;
    final FlurryAdNativeAsset titleAsset;
    final FlurryAdNative nativeAd;
    final ViewGroup container;
    final NativeAdRenderListener callback;

    MainImageLoadListener(FlurryNativeAd adView, FlurryAdNativeAsset logoAsset, FlurryAdNativeAsset descriptionAsset, FlurryAdNativeAsset titleAsset, FlurryAdNative nativeAd, ViewGroup container, NativeAdRenderListener callback) {
        this.adView = adView;
        this.logoAsset = logoAsset;
        this.descriptionAsset = descriptionAsset;
        this.titleAsset = titleAsset;
        this.nativeAd = nativeAd;
        this.container = container;
        this.callback = callback;
    }

    @Override
    public void onAdLoaded(Bitmap bitmap, long animationDuration) {
        ImageView image = (ImageView) adView.container.findViewById(ResourceIds.default_native_image);
        ImageView logo = (ImageView) adView.container.findViewById(ResourceIds.default_native_logo);
        TextView title = (TextView) adView.container.findViewById(ResourceIds.default_native_title);
        TextView description = (TextView) adView.container.findViewById(ResourceIds.default_native_description);
        TextView callToActionLabel = (TextView) adView.container.findViewById(ResourceIds.default_native_cta);

        image.setImageBitmap(bitmap);
        logo.setVisibility(View.VISIBLE);
        adView.adRequest.setAnimationDuration(1000L);
        // The duration reported with the loaded bitmap is what remains stored on the request.
        adView.adRequest.setAnimationDuration(animationDuration);

        // A null bitmap skips resizing, and only RECT ads have their height changed.
        if (bitmap != null && adView.adRequest.getAdType() == AdType.RECT) {
            // Height of the image scaled to the screen width, clamped to 200..350 dp
            int imageHeight = (int) ((float) AdUtils.getScreenWidth() * bitmap.getHeight() / bitmap.getWidth());
            // Example: a 1080 px wide screen and a 600x400 bitmap give 1080 * 400 / 600 = 720 px.
            // If pxToDp turns that into 240 dp, it stays 240. A result of 400 dp would become 350,
            // and 150 dp would become 200.
            int normalizedImageHeight = Math.min(350, AdUtils.pxToDp(imageHeight));
            normalizedImageHeight = Math.max(200, normalizedImageHeight);
            if (adView.adRequest != null)
                adView.adRequest.setHeight(normalizedImageHeight);
        }

        // The logo, description and title assets are loaded only after the main image is set.
        logoAsset.loadAssetIntoView(logo);
        descriptionAsset.loadAssetIntoView(description);
        titleAsset.loadAssetIntoView(title);
        String callToAction = adView.adRequest.getCallToAction();
        // Uses the request's call to action if it is non-empty, otherwise the default_cta string.
        callToActionLabel.setText(!TextUtils.isEmpty(callToAction) ? callToAction : adView.context.getString(StringIds.default_cta));

        // Tracking is set on the constructor's container before the render is reported.
        nativeAd.setTrackingView(container);
        callback.onAdRendered(container, adView);
    }

    @Override
    public void onAdFailed(String s) {
        // The error message is an inner class of the ad view, hence adView.new. The Flurry ad is
        // destroyed after the caller has been told of the failure.
        callback.onAdFailed(adView.container, adView, adView.new ErrorMessage("Flurry ad failed because main bitmap image failed to load"));
        nativeAd.destroy();
    }
}
