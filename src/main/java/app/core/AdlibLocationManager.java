package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device location for the app and the ad library: the freshest last known fix of the enabled
 * providers, and one-shot location requests whose result is also cached in the ad preferences.
 */
public class AdlibLocationManager {

    /**
     * Where a location handed to the ad server came from.
     */
    public enum LocationSource {
        TEST,
        SERVER,
        DEVICE,
        CACHE,
        GPS,
        NETWORK,
        LOCATE
    }

    private static AdlibLocationManager instance;

    private volatile boolean requestActive;

    public static synchronized AdlibLocationManager getInstance() {
        if (instance == null) {
            instance = new AdlibLocationManager();
        }
        return instance;
    }

    private Context getContext() {
        return AdlibManager.getInstance().getConfig().getContext();
    }

    private boolean hasPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The most recent last known fix of the enabled providers, or null when there is none or the
     * app may not read the location.
     */
    public Location getLastKnownLocation() {
        Context context = getContext();
        if (!hasPermission(context)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location candidate = manager.getLastKnownLocation(provider);
                if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                    best = candidate;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    public boolean isRequestActive() {
        return requestActive;
    }

    /**
     * Asks the network provider for one fix; the result is cached for later ad requests.
     */
    public void startLocating() {
        Context context = getContext();
        if (!hasPermission(context)) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        try {
            requestActive = true;
            manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new SingleFixListener(), Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            requestActive = false;
            AdlibLogger.getInstance().error(AdlibLogger.LogArea.BASIC, "Cannot request location: " + e.getMessage());
        }
    }

    private class SingleFixListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            requestActive = false;
            if (location != null) {
                AdPreferences.getInstance().setCachedLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            requestActive = false;
        }
    }
}
