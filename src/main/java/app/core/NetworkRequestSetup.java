/*
 * Builds an OpenXAdRequest in prepare from the placement, the preferences, the app name and
 * bundle, and the AdlibManager country and session data, and returns it from getRequestBuilder.
 * The net value is reduced to "wifi" or "carrier".
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * An implementation of AbstractAdRequest that takes care of initializing the OpenXAdRequest object.
 */
public class NetworkRequestSetup extends AbstractAdRequest {

    private OpenXAdRequest adRequest;

    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest jsonAdRequest, AdPlacementBase request) {
        Context ctx = context.getContext();
        ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();
        // The default is "wifi", so no active network reports "wifi"; only an active non-wifi
        // connection reports "carrier".
        String carrier = "wifi";
        if (activeNetwork != null) {
            carrier = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "carrier";
        }

        this.adRequest = new OpenXAdRequest(request.getPlacement());
        this.adRequest.useDemoEndpoint(preferences.isAdTestMode());
        this.adRequest.setDidAdid(preferences.getGoogleAdvertisingId());
        this.adRequest.setDidAdidDisabled(preferences.isLimitAdTrackingEnabled());
        this.adRequest.setAppName(AdUtils.getAppName(getContext()));
        this.adRequest.setAppBundle(getContext().getPackageName());
        this.adRequest.setAf("3,5");
        this.adRequest.setCountry(AdlibManager.getInstance().getDeviceCountry());
        this.adRequest.setIp(AdlibManager.getInstance().getAdServerSessionId());
        this.adRequest.setNet(carrier);
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return adRequest;
    }
}
