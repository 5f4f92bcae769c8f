/*
 * Builds an InneractiveAdRequest for a placement and returns it from getRequestBuilder. prepare
 * creates the request through the overridable createRequest, then fills it in fillRequest with
 * network, preference, locale, keyword and app data. Subclasses change the request type and add
 * fields by overriding those two hooks.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class AdRequestAdapter extends AbstractAdRequest {

    private InneractiveAdRequest requestBuilder;

    /**
     * Hook for subclasses; InneractiveNativeAdapter returns its own request subtype here.
     */
    protected InneractiveAdRequest createRequest(AdPlacementBase placementInfo) {
        return new InneractiveAdRequest(placementInfo.getPlacement());
    }

    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest adRequest,
                        AdPlacementBase placemenInfo) {
        // The field must be assigned before fillRequest runs, because fillRequest writes into
        // requestBuilder rather than its request argument.
        requestBuilder = createRequest(placemenInfo);
        fillRequest(context, preferences, adRequest, requestBuilder);
    }

    protected void fillRequest(AdLoadContext context, AdPreferences preferences, AdRequest adRequest,
                               InneractiveAdRequest request) {
        // fill device conn type
        ConnectivityManager cm = (ConnectivityManager) context.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network is reported as "WIFI", a Wi-Fi network as "WIFI", and any other
        // network type as "3G".
        String connectivityType = activeNetwork != null
                ? (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" :
                "3G")
                : "WIFI";

        requestBuilder.setAaid(preferences.getGoogleAdvertisingId());
        requestBuilder.setNetworkType(connectivityType);
        requestBuilder.setTest(preferences.isAdTestMode());
        requestBuilder.setCampaignId(preferences.getInneractiveClientId());
        requestBuilder.setLanguage(Locale.getDefault().toString());
        requestBuilder.setKeywords(KeywordStore.getInstance().getKeywordString());
        requestBuilder.setBidId(context.getContext().getPackageName());
        requestBuilder.setIabCategories(AdlibManager.getInstance().getEncodedTags());
        requestBuilder.setAppName(AdUtils.getAppName(context.getContext()));
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return requestBuilder;
    }
}
