package app.core;

import android.os.Build;
import android.util.Pair;

import java.util.Locale;
import java.util.Random;

public class NativeAdAdapter extends AbstractAdRequest {

    private AiMatchRequest request2;

    /**
     * Fills request2 from device, user and placement state. placementInfo must be an
     * AiMatchAdapter, or the casts below throw ClassCastException.
     */
    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest adRequest, AdPlacementBase placementInfo) {
        request2 = new AiMatchRequest(
                adRequest.getPlacementInfo().getId(),
                adRequest.getAdNetwork().isVast());

        // identity context
        Pair<Integer, Integer> codes = AdUtils.getCarrierCodes(context.getContext());
        // No carrier is sent when codes are unavailable. Otherwise the pair is joined with an
        // underscore, so 1 and 2 give "1_2".
        if (codes != null) {
            String carrier = codes.first + "_" + codes.second;
            request2.appendCarrier(carrier);
        }

        request2.appendSite(placementInfo.getPlacement());
        request2.appendArea(((AiMatchAdapter) placementInfo).getArea());
        request2.appendUserAgent(preferences.getUserAgent());
        request2.appendIp(AdlibManager.getInstance().getAdServerSessionId());
        request2.appendUdid(AdPreferences.getInstance().getGoogleAdvertisingId());
        request2.appendDeviceId(
                AdPreferences.getInstance().getGoogleAdvertisingId(),
                AdPreferences.getInstance().isLimitAdTrackingEnabled());

        request2.appendAdLibVersion("16.19.1.1.1");

        // ad context
        request2.appendSize(((AiMatchAdapter) placementInfo).getSize());
        request2.appendClientOs(Build.VERSION.RELEASE);
        request2.appendViewId(new Random().nextInt());
        request2.appendDevice(Build.DEVICE);

        // targeting
        if (isAgeEligible(adRequest)) {
            request2.setAge(getAgeMin());
        }
        if (isGenderEligible(adRequest)) {
            request2.setGender(getGender());
        }
        if (isLocationEligible(adRequest)) {
            request2.appendLocation(getLocation());
        }

        request2.appendViewId(getViewId());
        // Upper-cased with the default locale, so "en" is sent as "EN".
        request2.appendLanguage(Locale.getDefault().getLanguage().toUpperCase(Locale.getDefault()));

        request2.appendGeoCountry(AdlibManager.getInstance().getDeviceCountryCode());

        request2.appendIab(AdlibManager.getInstance().getEncodedTags());

        request2.appendKeywords(KeywordStore.getInstance().getKeywordString());

        request2.appendDnt(preferences.isLimitAdTrackingEnabled());

        // construction
        request2.buildUrl();
    }

    /**
     * Null until prepare has run.
     */
    @Override
    public BaseAdRequest getRequestBuilder() {
        return request2;
    }
}
