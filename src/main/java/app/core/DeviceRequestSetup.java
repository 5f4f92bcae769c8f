/*
 * Builds a SmaatoAdRequest in prepare from the SmaatoAdapter placement, the preferences, the
 * session id and the stored keywords, and returns it from getRequestBuilder. It then adds
 * orientation and a simplified connection type. Location is added only when shouldSendLocation
 * allows it, and screen size and carrier only when both are known.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

/**
 * An implementation of AbstractAdRequest that takes care of initializing the SmaatoAdRequest object for Smaato ads.
 */
public class DeviceRequestSetup extends AbstractAdRequest {

    private SmaatoAdRequest adRequest;

    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest jsonAdRequest, AdPlacementBase request) {
        // The cast throws ClassCastException if the placement is not a SmaatoAdapter.
        SmaatoAdapter smaatoAdapter = (SmaatoAdapter) request;

        adRequest = new SmaatoAdRequest(smaatoAdapter.getPublisherId(), smaatoAdapter.getPlacement(), preferences.getUserAgent(),
                AdlibManager.getInstance().getAdServerSessionId(), preferences.isAdTestMode());
        adRequest.setAdvertisingId(preferences.getGoogleAdvertisingId());
        adRequest.setDoNotTrack(preferences.isLimitAdTrackingEnabled());
        adRequest.setModel(Build.MODEL);
        adRequest.setManufacturer(Build.MANUFACTURER);
        // Only BANNER maps to "xxlarge"; every other ad type, full screen included, gets
        // "medrect".
        adRequest.setAdSize(jsonAdRequest.getAdType() == AdType.BANNER ? "xxlarge" : "medrect");
        adRequest.setKeywords(KeywordStore.getInstance().getKeywords());

        if (shouldSendLocation(jsonAdRequest)) {
            // The location data is passed through AdUtils.getLocation and sent in the device IP
            // field.
            adRequest.setDeviceIp(AdUtils.getLocation(getLocationData()));
        }

        adRequest.setPortrait(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        // The comparison ignores case. "WiFi" becomes "wifi", "Unknown" becomes "unknown", and any
        // other value, such as "LTE", becomes "network".
        String connectionType = AdUtils.getConnectionType(getContext()).toLowerCase().equals("wifi") ? "wifi" : !AdUtils.getConnectionType(getContext()).toLowerCase().equals("unknown") ? "network" : "unknown";
        adRequest.setConnectionType(connectionType);

        TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        Pair<Integer, Integer> screenSize = AdUtils.getScreenSize(getContext());
        // Screen size and carrier are set together, so an empty carrier name also leaves the
        // screen size unsent.
        if (!TextUtils.isEmpty(carrierName) && screenSize != null) {
            // Width and height are joined with an "x", so 1080 and 1920 give "1080x1920".
            adRequest.setScreenSize(screenSize.first + "x" + screenSize.second);
            adRequest.setCarrier(carrierName);
        }
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return adRequest;
    }
}
