/*
 * Creates the adapter's interstitial handle and builds the targeting object that becomes the
 * adapter's loader. It attaches the adapter's load listener. It then adds a birth date, gender,
 * location, a test device in test mode, and every stored keyword. The same values go into one
 * debug line and a params map for request logging. AdCallbackTask later passes the stored loader
 * to the interstitial's notifyLoaded.
 */
package app.core;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class GoogleAdRequestTask implements Runnable {
  GoogleAdRequestTask(StaticInterstitialAd adapter, AdPlacementBase placement) {
    this.adapter = adapter;
    this.placement = placement;
  }

  final StaticInterstitialAd adapter;
  final AdPlacementBase placement;

  @Override
  public void run() {
    StringBuilder st = new StringBuilder();

    adapter.interstitial = new InterstitialAdHandle(AdlibManager.getInstance().getActivityWrapper());
    adapter.interstitial.setAdUnitId(placement.getPlacement());
    Map<String, String> params = new HashMap<>();

    st.append("GoogleAdExchange adUnitId:" + placement.getPlacement());
    params.put("trackId", placement.getPlacement());

    adapter.interstitial.setListener(adapter.new AdLoadListener());

    GoogleTargeting.TargetingBuilder targetingBuilder = new GoogleTargeting.TargetingBuilder();
    if (adapter.isAgeEligible(adapter.request)) {
      // The birth date is now minus getAgeMin times 31,449,600,000 ms; an age of 20 subtracts
      // 628,992,000,000 ms, about 19.9 calendar years. The long literal keeps the product in long
      // arithmetic. The params map records the Date's string form, while the debug line records
      // the raw age.
      Date age = new Date(System.currentTimeMillis() - adapter.getAgeMin() * 31_449_600_000L); // 364 days in milliseconds
      targetingBuilder.setBirthDate(age);
      st.append(" age:" + adapter.getAgeMin());
      params.put("age", String.valueOf(age));
    }

    if (adapter.isGenderEligible(adapter.request)) {
      // 1 = male, 2 = female
      int gender = adapter.getAgeMax() == 1 ? 1 : 2;
      targetingBuilder.setGender(gender);
      st.append(" gender:" + gender);
      params.put("gender", String.valueOf(gender));
    } else {
      // Without gender eligibility the builder is given 0 explicitly, besides the 1 and 2 used
      // above.
      targetingBuilder.setGender(0);
    }

    if (adapter.isLocationEligible(adapter.request)) {
      targetingBuilder.setLocation(adapter.getLocation());
      st.append(" latitude:" + adapter.getLocation().getLatitude() +
          " longitude:" + adapter.getLocation().getLongitude());

      params.put("latitude", String.valueOf(adapter.getLocation().getLatitude()));
      params.put("longitude", String.valueOf(adapter.getLocation().getLongitude()));
    }

    // The test device id is added only in test mode.
    if (AdPreferences.getInstance().isAdTestMode())
      targetingBuilder.addTestDevice(AdlibManager.getInstance().getConfig().getTestDeviceId());

    for (String keyArg : KeywordStore.getInstance().getKeywords())
      targetingBuilder.addKeyword(keyArg);

    st.append(" keywords: " + KeywordStore.getInstance().getKeywordString());
    params.put("keywords", KeywordStore.getInstance().getKeywordString());

    AdlibLogger.getInstance().debug(AdlibLogger.LogArea.FULLSCREEN, st.toString());

    adapter.adLoader = targetingBuilder.build();
    AdUtils.logRequest(adapter.request.getAdType(), adapter.request.getAdContext().getType(), adapter.request.getDeviceCountry(), params);
  }
}
