/*
 * Builds a TapJoyAdRequest in prepare from the TapJoyOfferwallAdapter placement, the advertising
 * id, the session id, app and OS versions, locale, country, screen data and carrier name, and
 * returns it from getRequestBuilder. Optional parts are added only when their source is available.
 */
package app.core;

import android.text.TextUtils;
import android.util.Pair;

import java.util.Locale;

/**
 * An implementation of AbstractAdRequest that takes care of initializing the TapJoyAdRequest object.
 */
public class SdkRequestSetup extends AbstractAdRequest {

    private TapJoyAdRequest adRequest;

    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest jsonAdRequest, AdPlacementBase request) {
        // The cast throws ClassCastException if the placement is not a TapJoyOfferwallAdapter.
        TapJoyOfferwallAdapter tapJoyAdapter = (TapJoyOfferwallAdapter) request;

        adRequest = new TapJoyAdRequest(tapJoyAdapter.getAppId(), tapJoyAdapter.getPlacementName(), preferences.getGoogleAdvertisingId());
        adRequest.setSessionId(AdlibManager.getInstance().getAdServerSessionId());
        adRequest.setAppVersion(AdUtils.getAppVersion(context.getContext()));
        adRequest.setOsVersion(String.valueOf(android.os.Build.VERSION.SDK_INT));
        // Tracking is enabled exactly when limit-ad-tracking is off, read from the AdPreferences
        // singleton.
        adRequest.setTrackingEnabled(!AdPreferences.getInstance().isLimitAdTrackingEnabled());
        // The placement id is set to the app id, the same value passed to the constructor.
        adRequest.setPlacementId(tapJoyAdapter.getAppId());

        Info info = context.getInfo();
        // Screen info is sent only when the load context supplies an Info object.
        if (info != null) {
            adRequest.setScreen(info.getValue(), context.getScreenWidth(), context.getScreenHeight());
        }

        // The language code is upper-cased with the default locale, so "en" becomes "EN".
        adRequest.setLanguage(Locale.getDefault().getLanguage().toUpperCase());
        adRequest.setCountry(AdlibManager.getInstance().getDeviceCountry());

        Pair<Integer, Integer> screenSize = AdUtils.getScreenSize(context.getContext());
        // Width and height are set only when the screen size is known; otherwise neither setter is
        // called.
        if (screenSize != null) {
            int width = 0;
            int height = 0;
            if (screenSize != null) {
                width = screenSize.first;
                height = screenSize.second;
            }
            adRequest.setWidth(String.valueOf(width));
            adRequest.setHeight(String.valueOf(height));
        }

        String carrierName = AdUtils.getCarrierName(context.getContext());
        // A null or empty carrier name is sent as an empty string.
        adRequest.setCarrierName(TextUtils.isEmpty(carrierName) ? "" : carrierName);
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return adRequest;
    }
}
