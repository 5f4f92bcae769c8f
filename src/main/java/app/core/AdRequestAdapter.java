package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class AdRequestAdapter extends AbstractAdRequest {

    private InneractiveAdRequest request4;

    /**
     * Subclasses override this to supply a different request type.
     */
    protected InneractiveAdRequest createRequest(AdPlacementBase placementInfo) {
        return new InneractiveAdRequest(placementInfo.getPlacement());
    }

    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest adRequest,
                        AdPlacementBase placemenInfo) {
        request4 = createRequest(placemenInfo);
        fillRequest(context, preferences, adRequest, request4);
    }

    protected void fillRequest(AdLoadContext context, AdPreferences preferences, AdRequest adRequest,
                               InneractiveAdRequest request) {
        // fill device conn type
        ConnectivityManager cm = (ConnectivityManager) context.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Any active non-wifi network is reported as "3G", and no active network is reported as
        // "WIFI".
        String connectivityType = activeNetwork != null
                ? (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" :
                "3G")
                : "WIFI";

        request4.setAaid(preferences.getGoogleAdvertisingId());
        request4.setNetworkType(connectivityType);
        request4.setTest(preferences.isAdTestMode());
        request4.setCampaignId(preferences.getInneractiveClientId());
        // Locale.toString gives language and country, for example "en_US".
        request4.setLanguage(Locale.getDefault().toString());
        request4.setKeywords(KeywordStore.getInstance().getKeywordString());
        request4.setBidId(context.getContext().getPackageName());
        request4.setIabCategories(AdlibManager.getInstance().getEncodedTags());
        request4.setAppName(AdUtils.getAppName(context.getContext()));
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return request4;
    }
}
