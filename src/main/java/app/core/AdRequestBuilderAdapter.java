/*
 * Builds a YMobileRequest for a FlurryApiAdapter placement and returns it from getRequestBuilder.
 * prepare fills in the user agent, session id, advertising id, a random request id, test mode,
 * publisher id, timeout and carrier and network data. Requests for the FlurryApi2 network also get
 * base headers plus app bundle, app version, Build fields and screen size.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Pair;

import java.util.Random;

public class AdRequestBuilderAdapter extends AbstractAdRequest {

    YMobileRequest requestBuilder;

    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest adRequest, AdPlacementBase
            placementInfo) {
        // The cast throws ClassCastException for any other AdPlacementBase type.
        FlurryApiAdapter adapter = (FlurryApiAdapter) placementInfo;
        requestBuilder = new YMobileRequest(adapter.getApiKey(), adapter.getPlacement());

        final AdConfig config = AdlibManager.getInstance().getConfig();
        String userAgent = YMobileRequest.buildUserAgent(config);
        requestBuilder.setUserAgent(userAgent);
        requestBuilder.setForwardedFor(AdlibManager.getInstance().getAdServerSessionId());
        requestBuilder.setMediaId(AdPreferences.getInstance().getGoogleAdvertisingId());
        // A new random request id is drawn on each prepare call.
        requestBuilder.setRequestId(new Random().nextInt());
        requestBuilder.setTestMode(AdPreferences.getInstance().isAdTestMode());
        requestBuilder.setPublisherId(adapter.getPublisherId());
        // Integer division by 1000 drops the remainder: a timeout of 2500 becomes 2, and anything
        // under 1000 becomes 0.
        requestBuilder.setTimeout(adRequest.getTimeout() / 1000L);

        // Both codes stay 0 when AdUtils.getCarrierCodes returns null.
        int mcc = 0;
        int mnc = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts as Wi-Fi only when an active network exists and its type is TYPE_WIFI;
        // carrierType is the network subtype as a string, or empty with no active network.
        boolean isWifi = activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        String carrierType = activeNetworkInfo != null ? String.valueOf(activeNetworkInfo.getSubtype()) : "";
        Pair<Integer, Integer> carrierCodes = AdUtils.getCarrierCodes(getContext());
        if (carrierCodes != null) {
            mcc = carrierCodes.first;
            mnc = carrierCodes.second;
        }

        requestBuilder.setDeviceInfo(mcc, mnc, carrierType, isWifi);
        // Only FlurryApi2 sends the base headers and the app and device fields.
        if (adRequest.getAdNetwork() == AdNetwork.FlurryApi2) {
            requestBuilder.setIncludeBaseHeaders(true);
            requestBuilder.setAppBundle(context.getContext().getPackageName());
            requestBuilder.setAppVersion(AdUtils.getAppVersion(context.getContext()));
            requestBuilder.setDeviceBuild(Build.DISPLAY);
            requestBuilder.setDeviceName(Build.BRAND);
            requestBuilder.setDeviceManufacturer(Build.MANUFACTURER);
            requestBuilder.setModel(Build.MODEL);
            requestBuilder.setScreenSize(String.valueOf(AdUtils.getScreenSize(context.getContext())));
        }
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return requestBuilder;
    }
}
