/*
 * Prepares an AdExchangeBannerAdapter for loading. It creates the AdView sized by ad type, builds
 * Google targeting from the adapter's age, gender, location and keyword state, and attaches an
 * ExchangeListener. The built request is stored in adapter.adRequest for BannerStartTask, and the
 * applied values are logged as an ad event.
 */
package app.core;

import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class BannerLoadTask implements Runnable {

    final AdExchangeBannerAdapter adapter;
    final AdPlacementBase placement;
    final AdPreferences preferences;

    BannerLoadTask(AdExchangeBannerAdapter self, AdPlacementBase placementInfo, AdPreferences adPreferences) {
        adapter = self;
        placement = placementInfo;
        preferences = adPreferences;
    }

    @Override
    public void run() {
        adapter.adView = new AdView(adapter.getActivity());
        // BANNER gets BANNER_SIZE; every other ad type gets RECTANGLE_SIZE.
        adapter.adView.setAdSize(adapter.request.getAdType() == AdType.BANNER
                ? AdSizes.BANNER_SIZE
                : AdSizes.RECTANGLE_SIZE);
        adapter.adView.setAdUnitId(placement.getPlacement());

        Map<String, String> paramValues = new HashMap<String, String>();
        paramValues.put("trackId", placement.getPlacement());

        GoogleTargeting.TargetingBuilder builder = new GoogleTargeting.TargetingBuilder();
        if (adapter.request.getAdType() == AdType.BANNER) {
            // Only banner requests get a refresh interval, fixed at 100.
            adapter.request.setRefreshInterval(100);
        }
        if (adapter.isAgeEligible(adapter.request)) {
            Date birthday = new Date(System.currentTimeMillis() - adapter.getAgeMin() * 31449600000L);
            builder.setBirthday(birthday);
            paramValues.put("birthday", String.valueOf(birthday));
        }
        if (adapter.isGenderEligible(adapter.request)) {
            // A getAgeMax() of 1 maps to gender 1, any other value to 2; requests that are not
            // gender-eligible get 0.
            int gender = adapter.getAgeMax() == 1 ?
                    1 :
                    2;
            builder.setGender(gender);
            paramValues.put("gender", String.valueOf(gender));
        } else {
            builder.setGender(0);
        }

        if (adapter.isLocationEligible(adapter.request)) {
            builder.setLocation(adapter.getLocation());
            paramValues.put("latitude", String.valueOf(adapter.getLocation().getLatitude()));
            paramValues.put("longitude", String.valueOf(adapter.getLocation().getLongitude()));
        }
        // In test mode the configured test gender replaces the gender chosen above, but the gender
        // already logged in paramValues stays as it was.
        if (preferences.isAdTestMode()) {
            builder.setGender(AdlibManager.getInstance().getConfig().getTestGender());
        }
        for (String key : KeywordStore.getInstance().getKeywordList()) {
            builder.addKeyword(key);
        }
        paramValues.put("keywords", KeywordStore.getInstance().getKeywordString());

        // The listener is attached before the request is stored, so it is already in place when
        // BannerStartTask calls loadAd.
        adapter.adView.setAdListener(adapter.new ExchangeListener());
        adapter.adRequest = builder.build();

        AdUtils.logAdEvent(adapter.request.getAdType(), adapter.request.getAdNetwork().getType(),
                adapter.request.getCountry(), paramValues);
    }
}
