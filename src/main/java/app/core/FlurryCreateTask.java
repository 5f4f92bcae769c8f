/*
 * Creates and configures a Flurry interstitial for the adapter, then logs the request parameters.
 * The new interstitial is stored on the adapter, with the adapter as its listener. Targeting gets
 * test mode, plus age and gender when the request allows them, and each value set is mirrored into
 * the logged params map. No fetch happens here: FlurryFetchTask and FlurryDestroyTask act on the
 * interstitial stored here, so they must run after this task.
 */
package app.core;

import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdTargeting;
import com.flurry.android.ads.FlurryGender;

import java.util.HashMap;
import java.util.Map;

class FlurryCreateTask implements Runnable {
  FlurryCreateTask(FlurryInterstitialAd adapter, AdPlacementBase placement, AdPreferences preferences) {
    this.adapter = adapter;
    this.placement = placement;
    this.preferences = preferences;
  }

  final FlurryInterstitialAd adapter;
  final AdPlacementBase placement;
  final AdPreferences preferences;

  @Override
  public void run() {
    AdlibLogger.getInstance().debug(AdlibLogger.LogArea.FULLSCREEN, "Fetching flurry fullscreen, trackId: " + placement.getPlacement());
    Map<String, String> params = new HashMap<>();
    params.put("trackId", placement.getPlacement());

    adapter.interstitial = new FlurryAdInterstitial(AdlibManager.getInstance().getActivityWrapper(), placement.getPlacement());
    adapter.interstitial.setListener(adapter);

    FlurryAdTargeting adTargeting = new FlurryAdTargeting();

    adTargeting.setEnableTestAds(preferences.isAdTestMode());
    params.put("test", String.valueOf(preferences.isAdTestMode()));

    if (adapter.isAgeEligible(adapter.request)) {
      adTargeting.setAge(adapter.getAgeMin());
      params.put("age", String.valueOf(adapter.getAgeMin()));
    }

    if (adapter.isGenderEligible(adapter.request)) {
      // Gender comes from getAgeMax: 1 maps to male and any other value to female, and the enum's
      // string form is logged.
      FlurryGender gender = adapter.getAgeMax() == 1 ? FlurryGender.MALE : FlurryGender.FEMALE;
      adTargeting.setGender(gender);
      params.put("gender", String.valueOf(gender));
    }

    adapter.interstitial.setTargeting(adTargeting);
    AdUtils.logRequest(adapter.request.getAdType(), adapter.request.getAdContext().getType(), adapter.request.getDeviceCountry(), params);
  }
}
