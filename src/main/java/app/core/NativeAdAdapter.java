/*
 * Builds an AiMatchRequest in prepare from placement, carrier, identity, device, targeting,
 * locale, country, tag and keyword data, then calls buildUrl last to complete it.
 * getRequestBuilder returns the result.
 */
package app.core;

import android.os.Build;
import android.util.Pair;

import java.util.Locale;
import java.util.Random;

public class NativeAdAdapter extends AbstractAdRequest {

    private AiMatchRequest requestBuilder;

    /**
     * Fills requestBuilder from device, user and placement state. placementInfo must be an
     * AiMatchAdapter, or the casts below throw ClassCastException.
     */
    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest adRequest, AdPlacementBase placementInfo) {
        requestBuilder = new AiMatchRequest(
                adRequest.getPlacementInfo().getId(),
                adRequest.getAdNetwork().isVast());

        // identity context
        Pair<Integer, Integer> codes = AdUtils.getCarrierCodes(context.getContext());
        if (codes != null) {
            // The carrier is mcc and mnc joined by an underscore, such as 310_260; it is skipped
            // when no codes are available.
            String carrier = codes.first + "_" + codes.second;
            requestBuilder.appendCarrier(carrier);
        }

        requestBuilder.appendSite(placementInfo.getPlacement());
        requestBuilder.appendArea(((AiMatchAdapter) placementInfo).getArea());
        requestBuilder.appendUserAgent(preferences.getUserAgent());
        requestBuilder.appendIp(AdlibManager.getInstance().getAdServerSessionId());
        requestBuilder.appendUdid(AdPreferences.getInstance().getGoogleAdvertisingId());
        requestBuilder.appendDeviceId(
                AdPreferences.getInstance().getGoogleAdvertisingId(),
                AdPreferences.getInstance().isLimitAdTrackingEnabled());

        requestBuilder.appendAdLibVersion("16.19.1.1.1");

        // ad context
        requestBuilder.appendSize(((AiMatchAdapter) placementInfo).getSize());
        requestBuilder.appendClientOs(Build.VERSION.RELEASE);
        // appendViewId is called twice, first with a random int and later with getViewId().
        requestBuilder.appendViewId(new Random().nextInt());
        requestBuilder.appendDevice(Build.DEVICE);

        // targeting
        if (isAgeEligible(adRequest)) {
            requestBuilder.setAge(getAgeMin());
        }
        if (isGenderEligible(adRequest)) {
            requestBuilder.setGender(getAgeMax());
        }
        if (isLocationEligible(adRequest)) {
            requestBuilder.appendLocation(getLocation());
        }

        requestBuilder.appendViewId(getViewId());
        // The language code is upper-cased using the default locale, so en becomes EN.
        requestBuilder.appendLanguage(Locale.getDefault().getLanguage().toUpperCase(Locale.getDefault()));

        requestBuilder.appendGeoCountry(AdlibManager.getInstance().getDeviceCountryCode());

        requestBuilder.appendIab(AdlibManager.getInstance().getEncodedTags());

        requestBuilder.appendKeywords(KeywordStore.getInstance().getKeywordString());

        // Do-not-track follows the preferences argument, while appendDeviceId above reads
        // limit-ad-tracking from the AdPreferences singleton.
        requestBuilder.appendDnt(preferences.isLimitAdTrackingEnabled());

        // construction
        requestBuilder.buildUrl();
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return requestBuilder;
    }
}
