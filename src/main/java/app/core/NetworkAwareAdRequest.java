/*
 * Builds a NetworkRequestInfo for the placement and ad network, filled with test mode, advertising
 * id, tracking limit, device id, package name, country, ad server session id and connection type.
 * Age, gender and location are added when the request is eligible. getRequestBuilder returns the
 * object from the latest prepare.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkAwareAdRequest extends AbstractAdRequest {

    private NetworkRequestInfo requestInfo;

    @Override
    public void prepare(AdLoadContext loadContext, AdPreferences preferences, AdRequest request, AdPlacementBase placement) {
        ConnectivityManager cm = (ConnectivityManager) loadContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // Wi-Fi, or no active network at all, maps to wifi; any other active network type, such as
        // mobile data, maps to carrier.
        String carrier = active != null ? active.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "carrier" : "wifi";

        // placement must be non-null here, unlike AdRequestWithLocale, which falls back to an
        // empty id.
        requestInfo = new NetworkRequestInfo(placement.getPlacement(), request.getAdNetwork());
        // These values come from the AdPreferences singleton; the preferences argument is not used
        // in this method.
        requestInfo.setTestMode(AdPreferences.getInstance().isAdTestMode());
        requestInfo.setAdvertisingId(AdPreferences.getInstance().getGoogleAdvertisingId());
        requestInfo.setLimitAdTracking(AdPreferences.getInstance().isLimitAdTrackingEnabled());
        requestInfo.setDeviceId(AdUtils.getDeviceId(loadContext.getContext()));
        requestInfo.setPackageName(loadContext.getContext().getPackageName());
        requestInfo.setCountry(AdlibManager.getInstance().getDeviceCountry());
        requestInfo.setSessionId(AdlibManager.getInstance().getAdServerSessionId());
        requestInfo.setConnectionType(carrier);

        if (isAgeEligible(request)) {
            requestInfo.setAge(getAgeMin());
        }

        if (isGenderEligible(request)) {
            requestInfo.setGender(getAgeMax());
        }

        if (isLocationEligible(request)) {
            requestInfo.setLocation(getLocation());
        }
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return requestInfo;
    }
}
