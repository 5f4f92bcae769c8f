/*
 * Renders the first usable ad from a JSON feed whose "ads" entries carry a Base64-encoded
 * pubContent JSON object. parseJsonAds walks the entries in order, decoding and validating each
 * one. It renders the first valid entry through renderData with a LandingClickListener. Each
 * failing entry calls onAdFailed before the next is tried. If none renders, a final failure says
 * whether the feed was empty or held no valid ads. sendRequest sends the stored contextCode and
 * namespace as event 1 on visible impression and event 2 on click.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.R.StringIds;

public class PubContentNativeAdView extends AdErrorType {

    /**
     * Overwritten for each entry, so after a successful render they belong to the rendered ad.
     */
    private String namespace;
    private String contextCode;


    public PubContentNativeAdView(Context context, String response, AdRequest adRequest) {
        super(context, response, adRequest);
    }

    @Override
    protected void renderAd(ViewGroup adContainer, Object response, NativeAdRenderListener callback) {
        parseJsonAds(adContainer, (String) response, callback);
    }

    protected void parseJsonAds(ViewGroup adContainer, String response, NativeAdRenderListener callback) {
        try {
            // Instrumented parse of the feed. A malformed feed or a missing "ads" array goes to
            // the outer catch.
            JSONObject feed = JSONObjectInstrumentation.init(response);
            JSONArray jsonAds = feed.getJSONArray("ads");

            for (int i = 0; i < jsonAds.length(); i++) {
                // Per-entry try: an exception in one entry is logged and reported, and the loop
                // moves on to the next entry.
                try {
                JSONObject jsonAd = (JSONObject) jsonAds.get(i);
                String pubContent = AdUtils.getString(jsonAd, "pubContent");
                // pubContent is Base64-decoded with flag 0 (DEFAULT) and turned into a string with
                // the platform charset.
                byte[] jsonBytes = Base64.decode(pubContent, 0);
                String jsonString = new String(jsonBytes);

                // Set before the content is parsed, so even a failing entry overwrites them.
                contextCode = AdUtils.getString(jsonAd, "contextCode");
                namespace = AdUtils.getString(jsonAd, "namespace");

                AdlibLogger.getInstance().debug(adRequest.getAdType(), AdMessageNames.describeEvent(2082) + " Response Body - decoded pubContent: " + jsonString);

                JSONObject jsonContent = JSONObjectInstrumentation.init(jsonString);
                // Accepts landingUrl, or landingURL when the first key is absent. getString throws
                // if neither key exists.
                String landingPageUrl = jsonContent.has("landingUrl") ? jsonContent.getString("landingUrl") : jsonContent.getString("landingURL");
                String title = jsonContent.getString("title");
                String description = jsonContent.getString("description");
                String cta = jsonContent.getString("cta");
                // The sponsored label does not come from the ad content: it is the request value
                // if non-empty, else sponsored_label.
                String sponsoredLabel = !TextUtils.isEmpty(adRequest.getSponsoredLabel()) ? adRequest.getSponsoredLabel() : context.getString(StringIds.sponsored_label);
                // The image URL comes from the url field of the screenshots object.
                String imageUrl = jsonContent.getJSONObject("screenshots").getString("url");

                // contextCode is checked under the key impressionContent, so an entry without it
                // fails even when every display field is present.
                List<String> errors = new ErrorListBuilder()
                        .put("title", title)
                        .put("description", description)
                        .put("imageUrl", imageUrl)
                        .put("cta", cta)
                        .put("landingUrl", landingPageUrl)
                        .put("impressionContent", contextCode).getEmptyKeys();

                // The first valid entry is rendered and the method returns, so later entries are
                // never read.
                if (errors.isEmpty()) {
                    adRequest.setImageUrl(imageUrl);
                    // The fifth argument is null, and the click listener carries the landing page
                    // URL.
                    renderData(container, title, description, imageUrl, null, cta, sponsoredLabel, new LandingClickListener(this, landingPageUrl), callback);
                    return;
                }

                callback.onAdFailed(container, this, new ErrorMessage("Some of the resources are missing", formatErrors(errors)));
                } catch (Exception e) {
                    AdlibLogger.getInstance().logThrowable(adRequest.getAdType(), e);
                    // String.valueOf turns a null exception message into the text "null".
                    callback.onAdFailed(container, this, new ErrorMessage("Some of the resources are missing", String.valueOf(e.getMessage())));
                }
            }

            // Reached only when no entry rendered. Zero entries gives "No ads received"; otherwise
            // it is "No valid ads received". For example, three invalid entries produce three
            // per-entry failures followed by this one, four onAdFailed calls in all.
            String errorMessage = "No ads received";
            if (jsonAds.length() != 0)
                errorMessage = "No valid ads received";

            callback.onAdFailed(container, this, new ErrorMessage("Request failed", errorMessage));
        } catch (Exception e) {
            AdlibLogger.getInstance().logThrowable(adRequest.getAdType(), e);
            callback.onAdFailed(container, this, new ErrorMessage("Request failed", String.valueOf(e.getMessage())));
        }

    }

    @Override
    protected void trackVisibleImpression() {
        // A visible impression is reported as event 1; clicks use event 2 through
        // LandingClickListener.
        sendRequest(1);
    }

    /**
     * Posts contextCode and namespace as JSON through NativeAdNotifier under the given event
     * number. A null value leaves its key out, and a JSONException is only logged.
     */
    final void sendRequest(int event) {
        try {
            JSONObject params = new JSONObject();
            params.put("content", contextCode);
            params.put("namespace", namespace);

            new NativeAdNotifier.EventRequest(context, adRequest.getAdType(), !(params instanceof JSONObject) ? params.toString() : JSONObjectInstrumentation.toString(params)).send(event);

        } catch (JSONException e) {
            AdlibLogger.getInstance().logThrowable(adRequest.getAdType(), e);
        }
    }
}
