/*
 * Builds an InMobiBannerRequest in prepare from the placement, session id, user agent, advertising
 * id, default locale and connection type, and returns it from getRequestBuilder.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class CarrierRequestAdapter extends AbstractAdRequest {

    private InMobiBannerRequest request;

    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest adRequest, AdPlacementBase
            placementInfo) {
        ConnectivityManager cm = (ConnectivityManager) context.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as "wifi", a Wi-Fi network as "wifi", and any other network as
        // "carrier".
        String connectivityType = activeNetwork != null
                ? (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "carrier")
                : "wifi";

        request = new InMobiBannerRequest(placementInfo.getPlacement(),
                AdlibManager.getInstance().getAdServerSessionId(), preferences.getUserAgent());
        // The advertising id comes from the AdPreferences singleton, not from the preferences
        // argument.
        request.setGpid(AdPreferences.getInstance().getGoogleAdvertisingId());
        request.setLocale(Locale.getDefault().toString());
        request.setConnectionType(connectivityType);
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return request;
    }
}
