/*
 * Renders an ad described by an AdConfig through the inherited renderData, with a
 * NativeClickListener for clicks. The call to action and the sponsored label each fall back from
 * the request, to a field of the config, to a default string. Impression and visible-impression
 * events are sent from two different URL lists on the config.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import app.core.R.StringIds;

public class PingerNativeAdView extends AdErrorType {

    public PingerNativeAdView(Context context, AdConfig adObject, AdRequest adRequest) {
        super(context, adObject, adRequest);
    }

    @Override
    protected void renderAd(ViewGroup adContainer, Object adObject, NativeAdRenderListener callback) {
        renderNativeData(adContainer, (AdConfig) adObject, callback);
    }

    protected void renderNativeData(ViewGroup adContainer, AdConfig adObject, NativeAdRenderListener callback) {
        // Order is the request's call to action, then the config's placement, then default_cta. An
        // empty string counts as absent at each step.
        String cta = !TextUtils.isEmpty(adRequest.getCallToAction())
                ? adRequest.getCallToAction()
                : !TextUtils.isEmpty(((AdConfig) this.adObject).getPlacement())
                ? ((AdConfig) this.adObject).getPlacement()
                : context.getString(StringIds.default_cta);
        // Same fallback as above, with the config's media path between the request value and
        // sponsored_label.
        String sponsoredLabel = !TextUtils.isEmpty(adRequest.getSponsoredLabel())
                ? adRequest.getSponsoredLabel()
                : !TextUtils.isEmpty(((AdConfig) this.adObject).getMediaPath())
                ? ((AdConfig) this.adObject).getMediaPath()
                : context.getString(StringIds.sponsored_label);

        // Reads the config from the inherited adObject field, not from the adObject parameter that
        // shadows it.
        renderData(adContainer, ((AdConfig) this.adObject).getAdType(), ((AdConfig) this.adObject).getAdUrl(), ((AdConfig) this.adObject).getVideoUrl(), ((AdConfig) this.adObject).getAdProvider(), cta, sponsoredLabel, new NativeClickListener(this), callback);
    }

    @Override
    protected void trackImpression() {
        // Sends the config's trackers list as the impression event.
        AdUtils.trackEvent(adRequest.getAdType(), "impression", ((AdConfig) this.adObject).getTrackers());
    }

    @Override
    protected void trackVisibleImpression() {
        // The visible impression uses the config's click URL list, also under the event name
        // impression.
        AdUtils.trackEvent(adRequest.getAdType(), "impression", ((AdConfig) this.adObject).getClickUrls());
    }

}
