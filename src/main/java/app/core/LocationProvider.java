package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Gathers the extra parameters of the ad request that take time to get (the device location) and
 * tells its listener when they are ready.
 */
public class LocationProvider {

    public interface ResourceListener {
        void onResourcesAvailable();
    }

    private static volatile String location;

    private final Context context;
    private final ResourceListener listener;
    private volatile boolean paramsReady;
    private volatile boolean resourcesAvailable;

    public LocationProvider(Context context, ResourceListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * "latitude,longitude" of the last known location, or null when there is none or the app may
     * not read it.
     */
    public static String getLocation() {
        return location;
    }

    /**
     * Looks the location up on a background thread, then tells the listener on the main thread.
     */
    public void startListening() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Location last = lastKnownLocation();
                    if (last != null) {
                        location = last.getLatitude() + "," + last.getLongitude();
                    }
                    resourcesAvailable = true;
                } catch (RuntimeException e) {
                    resourcesAvailable = false;
                }
                paramsReady = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResourcesAvailable();
                    }
                });
            }
        }).start();
    }

    private Location lastKnownLocation() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location candidate = manager.getLastKnownLocation(provider);
            if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                best = candidate;
            }
        }
        return best;
    }

    public boolean areParamsReady() {
        return paramsReady;
    }

    public boolean areResourcesAvailable() {
        return resourcesAvailable;
    }
}
