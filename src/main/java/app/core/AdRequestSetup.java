/*
 * Builds a FlurryApiRequest in prepare from the FlurryAdapter placement, the preferences, the
 * session id and the current device state, and returns it from getRequestBuilder. prepare must run
 * before the other two methods, since until then both the request and the stored AdRequest are
 * null. When a response arrives, onAdReceived copies the stored AdRequest's cached items and click
 * URLs onto the AdConfig response. Extra device and app fields are added in legacy mode, and only
 * for the FlurryApi2 network.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.util.Random;

/**
 * An implementation of AbstractAdRequest that takes care of initializing the FlurryApiRequest object.
 */
public class AdRequestSetup extends AbstractAdRequest {

    private FlurryApiRequest adRequest;
    private AdRequest json;

    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest json, AdPlacementBase request) {
        this.json = json;
        // The cast throws ClassCastException if the placement is not a FlurryAdapter.
        FlurryAdapter flurryRequest = (FlurryAdapter) request;
        adRequest = new FlurryApiRequest(flurryRequest.getApiKey(),
                flurryRequest.getPlacement());
        adRequest.setAdContext(FlurryApiRequest.buildContext(context));
        adRequest.setSessionId(AdlibManager.getInstance().getAdServerSessionId());
        adRequest.setAdvertisingId(preferences.getGoogleAdvertisingId());
        // A new seed is drawn on every prepare call, so two requests built from the same inputs
        // still differ here.
        adRequest.setRandomSeed(new Random().nextInt());
        adRequest.setTestMode(preferences.isAdTestMode());
        adRequest.setSpace(flurryRequest.getSpace());
        // Integer division by 1000 drops the last three digits, so a timestamp of 1234567 is sent
        // as 1234.
        adRequest.setTimestamp(json.getTimestamp() / 1000);

        int screenWidth = 0;
        int screenHeight = 0;
        int networkType = 0;
        boolean wifi = false;
        Context ctx = context.getContext();

        ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();
        if (activeNetwork != null) {
            networkType = activeNetwork.getType();
            wifi = networkType == ConnectivityManager.TYPE_WIFI;
        }

        // The carrier value is the network subtype number as text, so a subtype of 13 gives "13".
        // With no active network it is an empty string, and wifi stays false.
        String carrier = activeNetwork != null ? String.valueOf(activeNetwork.getSubtype()) : "";

        Pair<Integer, Integer> screenSize = AdUtils.getScreenSize(ctx);
        if (screenSize != null) {
            screenWidth = screenSize.first;
            screenHeight = screenSize.second;
        }

        // If getScreenSize returns null, width and height are sent as 0.
        adRequest.setNetworkInfo(screenWidth, screenHeight, carrier, wifi);

        if (shouldSendLocation(json)) {
            adRequest.setLocation(getLocationData());
        }

        if (shouldSendAge(json)) {
            adRequest.setAge(getAge());
        }

        // Only FlurryApi2 sets legacy mode and the package, app version, build and OS fields;
        // every other network leaves them unset.
        if (json.getNetwork() == AdNetwork.FlurryApi2) {
            adRequest.setLegacyMode(true);
            adRequest.setAppPackage(context.getContext().getPackageName());
            adRequest.setAppVersion(AdUtils.getAppVersion(context.getContext()));
            adRequest.setDisplayBuild(android.os.Build.DISPLAY);
            adRequest.setBrand(android.os.Build.BRAND);
            adRequest.setManufacturer(android.os.Build.MANUFACTURER);
            adRequest.setModel(android.os.Build.MODEL);
            adRequest.setOsVersion(String.valueOf(AdUtils.getSdkVersion(context.getContext())));
        }
    }

    @Override
    protected void onAdReceived(Object response) {
        ((AdConfig) response).setCachedItems(json.getCachedItems());
        ((AdConfig) response).setClickUrls(json.getClickUrls());
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return adRequest;
    }
}
