/*
 * Renders an ad from a JSON response. The first element of its "ads" array supplies the headline,
 * source, image, click URL and beacon. These are validated, bound through renderData with a
 * ClickTrackingListener, and topped with a fixed logo. Click-tracking and impression URLs are
 * gathered during rendering. impressionUrls stays null until a render gets past the beacon step,
 * so trackImpression sends nothing before then. Any exception while parsing or binding fails the
 * callback with a parsing error.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.R.DrawableIds;
import app.core.R.LayoutIds;
import app.core.R.ResourceIds;
import app.core.R.StringIds;

public class JsonNativeAdView extends AdErrorType {

    private List<String> impressionUrls;
    /**
     * Set when the object is constructed, not when it renders, so the 75-minute expiry counts from
     * construction.
     */
    private long loadTime = System.currentTimeMillis();

    public JsonNativeAdView(Context context, JSONObject response, AdRequest request) {
        super(context, response, request);
    }

    @Override
    protected void renderAd(ViewGroup adContainer, Object ad, NativeAdRenderListener callback) {
        renderJsonAd(adContainer, (JSONObject) ad, callback);
    }

    protected void renderJsonAd(ViewGroup adContainer, JSONObject response, NativeAdRenderListener callback) {
        try {
            JSONArray ads = response.getJSONArray("ads");
            // Only the first ad is used. An empty array makes getJSONObject throw, which lands in
            // the catch below.
            JSONObject ad = ads.getJSONObject(0);
            JSONObject tag = JsonHelper.getJSONObject(ad, "tag");
            String title = JsonHelper.getString(tag, "headline");
            String company = JsonHelper.getString(tag, "source");
            String image = JsonHelper.getFirstString(tag, "hqImage", "secHqImage");
            String clickUrl = JsonHelper.getString(tag, "clickUrl");
            // The beacon is read from the ad object itself, not from its tag.
            String beaconUrl = JsonHelper.getString(ad, "beacon");

            List<String> errors = new ErrorListBuilder()
                    .put("headline", title)
                    .put("source", company)
                    .put("hqImage", image)
                    .put("clickUrl", clickUrl)
                    .put("beacon", beaconUrl).getEmptyKeys();

            if (!errors.isEmpty()) {
                callback.onAdFailed(container, this, new ErrorMessage("Some of the resources are missing", formatErrors(errors)));
                return;
            }

            adRequest.setImageUrl(image);

            String callToAction = !TextUtils.isEmpty(adRequest.getCallToAction()) ? adRequest.getCallToAction() : context.getString(StringIds.default_cta);
            List<String> clickTrackingUrl = JsonHelper.getStringList(tag, "clickTrackingUrl");
            List<String> thirdPartyClickTrackingUrl = JsonHelper.getStringList(tag, "thirdPartyTrackingClickUrl");
            // Third-party click trackers are appended to the first list, so one list carries every
            // click URL to ClickTrackingListener.
            clickTrackingUrl.addAll(thirdPartyClickTrackingUrl);

            // The $(AD_POSN) placeholder in the beacon is replaced with the URL-encoded form of
            // st=i before the beacon is used as an impression URL.
            beaconUrl = beaconUrl.replace("$(AD_POSN)", HashUtil.urlEncode("st=i"));
            impressionUrls = JsonHelper.getStringList(tag, "imprTrackingUrl");
            // The beacon is added after the tag's own impression trackers.
            impressionUrls.add(beaconUrl);

            // The fifth argument is null. The listener carries the click URL and the merged click
            // trackers.
            renderData(container, title, company, image, null, callToAction, new ClickTrackingListener(this, clickUrl, clickTrackingUrl), callback);

            // The logo is set to the flurry_star drawable and made visible after renderData has
            // run.
            ImageView logo = (ImageView) container.findViewById(ResourceIds.default_native_logo);
            logo.setImageResource(DrawableIds.flurry_star);
            logo.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Any failure, including a missing JSON key or an empty ads array, is logged and
            // reported with the exception's message.
            AdlibLogger.getInstance().logThrowable(adRequest.getAdType(), e);
            callback.onAdFailed(container, this, new ErrorMessage("Parsing error", e.getMessage()));
        }
    }

    @Override
    protected int getLayoutId() {
        // BANNER uses the banner layout; every other ad type gets the lrec layout.
        return adRequest.getAdType() == AdType.BANNER
                ? LayoutIds.default_native_banner
                : LayoutIds.default_native_lrec;
    }

    @Override
    public boolean isExpired() {
        // 75 minutes is 75 * 60 * 1000 = 4,500,000 ms, measured from construction.
        long rulesTimeoutInterval = 75 * 60 * 1000;
        return super.isExpired() || System.currentTimeMillis() - loadTime > rulesTimeoutInterval;
    }

    @Override
    protected void trackImpression() {
        // Null until renderJsonAd gets past validation and parsing, so an ad that failed early
        // sends no impression.
        if (impressionUrls != null)
            AdUtils.trackEvent(adRequest.getAdType(), "impression", impressionUrls);
    }

}
