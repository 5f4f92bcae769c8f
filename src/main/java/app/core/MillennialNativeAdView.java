/*
 * Renders a Millennial Media native ad by tagging the layout's views with slot names and letting
 * NativeAd.updateLayout fill them. The layout is inflated with the Activity's own inflater, so the
 * context must be an Activity at runtime. A non-empty request call to action overrides the filled
 * text, and the logo is forced visible. An MMException from the SDK fails the render. Expiry also
 * follows the ad's hasExpired flag.
 */
package app.core;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.millennialmedia.MMException;
import com.millennialmedia.NativeAd;
import com.galvidex.adlib.activities.ActivityWrapper;

import app.core.R.ResourceIds;

public class MillennialNativeAdView extends AdErrorType {

    public MillennialNativeAdView(ActivityWrapper context, NativeAd nativeAdHolder, AdRequest adRequest) {
        super(context, nativeAdHolder, adRequest);
    }

    @Override
    protected void renderAd(ViewGroup adContainer, Object nativeAd, NativeAdRenderListener callback) {
        renderMillennialAd(adContainer, (NativeAd) nativeAd, callback);
    }

    protected void renderMillennialAd(ViewGroup adContainer, NativeAd nativeAd, NativeAdRenderListener callback) {

        // The tags name the slots updateLayout fills, so they must be set before that call. The
        // title view is tagged body_1 and the description view title_1.
        adContainer.findViewById(ResourceIds.default_native_title).setTag("body_1");
        adContainer.findViewById(ResourceIds.default_native_description).setTag("title_1");
        adContainer.findViewById(ResourceIds.default_native_logo).setTag("iconImage_1");
        adContainer.findViewById(ResourceIds.default_native_image).setTag("mainImage_1");
        adContainer.findViewById(ResourceIds.default_native_sponsored_label).setTag("disclaimer_1");
        adContainer.findViewById(ResourceIds.default_native_cta).setTag("callToAction_1");

        try {
            ((NativeAd) adObject).updateLayout(adContainer);

            // Only a non-empty request call to action replaces the cta text, and it must come
            // after updateLayout so it is not overwritten.
            if (!TextUtils.isEmpty(adRequest.getCallToAction()))
                ((TextView) adContainer.findViewById(ResourceIds.default_native_cta)).setText(adRequest.getCallToAction());

            adContainer.findViewById(ResourceIds.default_native_logo).setVisibility(View.VISIBLE);

            // Both success and failure report the inherited container, while tagging and filling
            // used adContainer.
            callback.onAdRendered(container, this);
        } catch (MMException e) {
            AdlibLogger.getInstance().logThrowable(adRequest.getAdType(), e);
            callback.onAdFailed(container, this, new ErrorMessage("Ad inflation failed"));
        }
    }

    @Override
    protected void inflateLayout(LayoutInflater inflater) {
        // The inflater argument is ignored. The Activity's layout inflater is used, with no parent
        // and no attach.
        container = (ViewGroup) ((Activity) context).getLayoutInflater().inflate(getLayoutId(), null, false);
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {

    }

    @Override
    public boolean isExpired() {
        // Expired if the base class says so or the SDK ad reports expiry; adObject must be a
        // NativeAd.
        return super.isExpired() || ((NativeAd) adObject).hasExpired();
    }

    /**
     * Left empty, so destroy releases nothing for this ad type.
     */
    @Override
    public void destroy() {

    }


}
