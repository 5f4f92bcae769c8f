package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Pair;

import java.util.Random;

public class AdRequestBuilderAdapter extends AbstractAdRequest {

    YMobileRequest request3;

    /**
     * placementInfo must be a FlurryApiAdapter, or the cast throws ClassCastException.
     */
    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest adRequest, AdPlacementBase
            placementInfo) {
        FlurryApiAdapter adapter = (FlurryApiAdapter) placementInfo;
        request3 = new YMobileRequest(adapter.getApiKey(), adapter.getPlacement());

        final AdConfig config = AdlibManager.getInstance().getConfig();
        String userAgent = YMobileRequest.buildUserAgent(config);
        request3.setUserAgent(userAgent);
        request3.setForwardedFor(AdlibManager.getInstance().getAdServerSessionId());
        request3.setMediaId(AdPreferences.getInstance().getGoogleAdvertisingId());
        request3.setRequestId(new Random().nextInt());
        request3.setTestMode(AdPreferences.getInstance().isAdTestMode());
        request3.setPublisherId(adapter.getPublisherId());
        // Integer division truncates, so a timeout of 2500 becomes 2.
        request3.setTimeout(adRequest.getTimeout() / 1000L);

        // Both codes stay 0 when carrier codes are unavailable.
        int mcc = 0;
        int mnc = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, isWifi is false and carrierType is an empty string.
        boolean isWifi = activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        String carrierType = activeNetworkInfo != null ? String.valueOf(activeNetworkInfo.getSubtype()) : "";
        Pair<Integer, Integer> carrierCodes = AdUtils.getCarrierCodes(getContext());
        if (carrierCodes != null) {
            mcc = carrierCodes.first;
            mnc = carrierCodes.second;
        }

        request3.setDeviceInfo(mcc, mnc, carrierType, isWifi);
        // Only FlurryApi2 requests carry the extra app and device headers.
        if (adRequest.getAdNetwork() == AdNetwork.FlurryApi2) {
            request3.setIncludeBaseHeaders(true);
            request3.setAppBundle(context.getContext().getPackageName());
            request3.setAppVersion(AdUtils.getAppVersion(context.getContext()));
            request3.setDeviceBuild(Build.DISPLAY);
            request3.setDeviceName(Build.BRAND);
            request3.setDeviceManufacturer(Build.MANUFACTURER);
            request3.setModel(Build.MODEL);
            request3.setScreenSize(String.valueOf(AdUtils.getScreenSize(context.getContext())));
        }
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return request3;
    }
}
