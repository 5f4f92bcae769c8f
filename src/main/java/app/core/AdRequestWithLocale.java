/*
 * Builds a NativeAdRequest for a placement from the client IP, user agent, advertising id and the
 * device's default locale. Age, gender and location are added only when the base class reports the
 * request as eligible for them. getRequestBuilder returns the object built by the latest prepare,
 * so it is null before prepare has run.
 */
package app.core;

import java.util.Locale;

public class AdRequestWithLocale extends AbstractAdRequest {
    private NativeAdRequest requestInfo;

    @Override
    public void prepare(AdLoadContext loadContext, AdPreferences preferences, AdRequest request, AdPlacementBase placement) {
        // IP precedence: the explicit IP when isUseIp is set, otherwise the client IP from the ad
        // server connect params, otherwise an empty string when neither is available.
        String ip;
        if (preferences.isUseIp()) {
            ip = preferences.getIp();
        } else if (preferences.getAdServerConnectParams() != null) {
            ip = preferences.getAdServerConnectParams().getClientIp();
        } else {
            ip = "";
        }

        String userAgent = preferences.getUserAgent();
        // A null placement yields an empty placement id instead of throwing.
        String placementId = placement != null ? placement.getPlacement() : "";
        requestInfo = new NativeAdRequest(placementId, ip, userAgent);
        // The advertising id comes from the AdPreferences singleton rather than from the
        // preferences argument.
        requestInfo.setGpid(AdPreferences.getInstance().getGoogleAdvertisingId());
        requestInfo.setLocale(Locale.getDefault().toString());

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
