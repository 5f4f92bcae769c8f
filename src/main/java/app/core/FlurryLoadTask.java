/*
 * Creates the Flurry native ad for a FlurryNativeAdAdapter in the background. It builds targeting
 * from the adapter's age and gender state and the test-mode preference, creates the ad for the
 * placement, logs the targeting as an ad event, and attaches the adapter as listener. The ad is
 * fetched later by the adapter's loadAd.
 */
package app.core;

import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdTargeting;
import com.flurry.android.ads.FlurryGender;

import java.util.HashMap;
import java.util.Map;

class FlurryLoadTask implements Runnable {

    final FlurryNativeAdAdapter adapter;
    final AdPreferences preferences;
    final AdLoadContext loadContext;
    final AdPlacementBase placement;

    FlurryLoadTask(FlurryNativeAdAdapter adapter, AdPreferences preferences, AdLoadContext context, AdPlacementBase placementInfo) {
        this.adapter = adapter;
        this.preferences = preferences;
        loadContext = context;
        placement = placementInfo;
    }

    @Override
    public void run() {
        Map<String, String> paramValues = new HashMap<String, String>();

        FlurryAdTargeting targeting = new FlurryAdTargeting();
        if (adapter.isAgeEligible(adapter.request)) {
            targeting.setAge(adapter.getAgeMin());
            paramValues.put("age", String.valueOf(adapter.getAgeMin()));
        }
        if (adapter.isGenderEligible(adapter.request)) {
            // A getAgeMax() of 1 maps to MALE and any other value to FEMALE; gender stays unset
            // when the request is not eligible.
            FlurryGender flurryGender = adapter.getAgeMax() == 1 ?
                    FlurryGender.MALE : FlurryGender.FEMALE;
            targeting.setGender(flurryGender);
            paramValues.put("gender", flurryGender.toString());
        }

        targeting.setEnableTestAds(preferences.isAdTestMode());

        adapter.flurryAd = new FlurryAdNative(loadContext.getContext(), placement.getPlacement());

        paramValues.put("trackId", AdlibManager.getInstance().getFlurryAppId());
        paramValues.put("adSpace", placement.getPlacement());

        AdUtils.logAdEvent(adapter.request.getAdType(), adapter.request.getAdNetwork().getType(),
                adapter.request.getCountry(), paramValues);

        // Listener and targeting are set on the new ad, which loadAd later fetches with fetchAd.
        adapter.flurryAd.setListener(adapter);
        adapter.flurryAd.setTargeting(targeting);

    }
}
