/*
 * Builds an exchange ad request from device, placement, preference and session data, sends it, and
 * handles the reply. prepare fills a fresh ExchangeRequest one field at a time and then calls
 * send. getRequestBuilder returns that same object, so it reflects the latest prepare call and is
 * null before the first one. A non-error message whose payload is a Pair becomes a second
 * ExchangeRequest, built from the pair's string and JSON parts and submitted with this populator
 * as handler; any other message goes to the superclass.
 */
package app.core;

import android.os.Build;
import android.os.Message;
import android.util.Pair;

import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class AdRequestPopulator extends AbstractAdRequest {
  @Override
  public void prepare(AdLoadContext loadContext, AdPreferences preferences, AdRequest request, AdPlacementBase placement) {
    // A new Random is made on each call; its next int becomes the request nonce.
    Random random = new Random();
    Pair trackingInfo = AdUtils.getTrackingPair(loadContext.getContext());

    requestParams = new ExchangeRequest();
    // The cast requires the placement to be an AiMatchAdapter; any other placement type throws
    // ClassCastException here.
    requestParams.setAppId(((AiMatchAdapter) placement).getAppId());
    requestParams.setPlacement(placement.getPlacement());
    requestParams.setOsVersion(Build.VERSION.RELEASE);
    requestParams.setLanguage(Locale.getDefault().getLanguage());
    requestParams.setDevice(Build.DEVICE);

    if (isAgeEligible(request))
      requestParams.setAge(getAgeMin());

    if (isGenderEligible(request))
      requestParams.setGender(getAgeMax());

    if (isLocationEligible(request))
      requestParams.setLocation(getLocation());

    requestParams.setSessionIdentifier(getSessionId());
    // When isUseCountry is true, the country comes from the preferences' country object; otherwise
    // the ISO3 code is used.
    requestParams.setCountry(preferences.isUseCountry() ? preferences.getCountry().getCountry() : preferences.getCountryCodeIso3());
    requestParams.setUserAgent(preferences.getUserAgent());

    // The tracking id joins the pair as first_second, so parts "a" and "b" give "a_b"; a null pair
    // leaves it unset.
    if (trackingInfo != null)
      requestParams.setTrackingId(trackingInfo.first + "_" + trackingInfo.second);

    requestParams.setAdvertisingId(preferences.getGoogleAdvertisingId());
    requestParams.setAdvertisingIds(AdPreferences.getInstance().getGoogleAdvertisingId(), AdPreferences.getInstance().isLimitAdTrackingEnabled());
    requestParams.setSdkVersion("16.19.1.1.1");
    requestParams.setNonce(random.nextInt());
    requestParams.setSessionId(AdlibManager.getInstance().getAdServerSessionId());
    requestParams.setTags(AdlibManager.getInstance().getEncodedTags());
    requestParams.setKeywords(KeywordStore.getInstance().getKeywordString());
    requestParams.setLimitAdTracking(preferences.isLimitAdTrackingEnabled());

    requestParams.send();
  }

  @Override
  public BaseAdRequest getRequestBuilder() {
    return requestParams;
  }

  @Override
  public void handleMessage(BaseTask task, Message message) {
    if (!AdMessageNames.isErrorMessage(message) && message.obj instanceof Pair) {
      Pair pair = (Pair) message.obj;
      new ExchangeRequest((String) pair.first, (JSONObject) pair.second).submit(this);
    } else {
      super.handleMessage(task, message);
    }
  }

  private ExchangeRequest requestParams;
}
