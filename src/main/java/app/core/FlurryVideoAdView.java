/*
 * Renders a Flurry native video ad into the layout named by getLayoutId. renderAd hands straight
 * to renderFlurryAd, which fetches five named assets and fails the callback if any is null. It
 * fails again if the logo, source, headline or summary value is empty. Otherwise it loads each
 * asset into its view in container, chooses the call-to-action text, re-lays out the video area,
 * registers the passed-in container for Flurry tracking and tells the callback the ad rendered.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;

import java.util.List;

import app.core.R.LayoutIds;
import app.core.R.ResourceIds;
import app.core.R.StringIds;

public class FlurryVideoAdView extends FlurryNativeAd {

    public FlurryVideoAdView(Context context, FlurryAdNative nativeAd, AdRequest request) {
        super(context, nativeAd, request);
    }

    @Override
    protected void renderAd(ViewGroup adContainer, FlurryAdNative ad, NativeAdRenderListener callback) {
        renderFlurryAd(adContainer, ad, callback);
    }

    @Override
    protected void renderFlurryAd(ViewGroup flurryAdContainer, FlurryAdNative nativeAd, final NativeAdRenderListener callback) {
        FlurryAdNativeAsset logoAsset = nativeAd.getAsset("secHqBrandingLogo");
        FlurryAdNativeAsset companyAsset = nativeAd.getAsset("source");
        FlurryAdNativeAsset titleAsset = nativeAd.getAsset("headline");
        FlurryAdNativeAsset descriptionAsset = nativeAd.getAsset("summary");
        FlurryAdNativeAsset videoAsset = nativeAd.getAsset("videoUrl");

        // A null asset would throw on getValue below, so presence is checked first and reported
        // with its own message.
        if (!isAdValid(logoAsset, companyAsset, titleAsset, videoAsset, descriptionAsset)) {
            callback.onAdFailed(container, this, new ErrorMessage("Flurry video ad failed because assets were missing"));
            return;
        }

        // Collects the names of the assets whose values are empty. The video asset's value is not
        // checked here, only its presence above.
        List<String> errors = new ErrorListBuilder()
                .put("logo", logoAsset.getValue())
                .put("source", companyAsset.getValue())
                .put("headline", titleAsset.getValue())
                .put("description", descriptionAsset.getValue()).getEmptyKeys();

        if (!errors.isEmpty()) {
            callback.onAdFailed(container, this, new ErrorMessage("Some of the resources are missing", formatErrors(errors)));
            return;
        }

        // Views are looked up in the inherited container field, not in the flurryAdContainer
        // parameter, so that layout must hold all six ids.
        ImageView logo = (ImageView) container.findViewById(ResourceIds.default_native_logo);
        TextView title = (TextView) container.findViewById(ResourceIds.default_native_title);
        TextView source = (TextView) container.findViewById(ResourceIds.default_native_source);
        TextView description = (TextView) container.findViewById(ResourceIds.default_native_description);
        TextView callToAction = (TextView) container.findViewById(ResourceIds.default_native_cta);
        RelativeLayout videoArea = (RelativeLayout) container.findViewById(ResourceIds.default_native_video);

        videoAsset.loadAssetIntoView(videoArea);
        logoAsset.loadAssetIntoView(logo);
        companyAsset.loadAssetIntoView(source);
        descriptionAsset.loadAssetIntoView(description);
        titleAsset.loadAssetIntoView(title);
        // The request's call to action is used when it is set and non-empty. A null request or
        // empty text falls back to the default_cta string.
        String callToActionText = adRequest != null ? adRequest.getCallToAction() : "";
        callToAction.setText(!TextUtils.isEmpty(callToActionText) ? callToActionText : context.getResources().getString(StringIds.default_cta));

        // Asks for a new layout pass on the video area once the video asset has been loaded into
        // it.
        videoArea.requestLayout();

        // Flurry is handed the container parameter, not the individual views filled above, as the
        // view to track.
        nativeAd.setTrackingView(flurryAdContainer);

        callback.onAdRendered(container, this);
    }

    @Override
    protected int getLayoutId() {
        // Always the video banner layout, whatever the request's ad type.
        return LayoutIds.flurry_video_banner;
    }

    private boolean isAdValid(FlurryAdNativeAsset logoAsset, FlurryAdNativeAsset companyAsset, FlurryAdNativeAsset titleAsset, FlurryAdNativeAsset imageAsset, FlurryAdNativeAsset descriptionAsset) {
        // True only when all five assets are non-null. The imageAsset parameter receives the video
        // asset from the caller.
        return !(logoAsset == null || companyAsset == null || titleAsset == null || imageAsset == null || descriptionAsset == null);
    }
}
