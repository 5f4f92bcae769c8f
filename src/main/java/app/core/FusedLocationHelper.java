/*
 * Returns the last known location from the shared location manager, logging at INFO before the
 * lookup and again afterwards with whatever value came back, printed as is.
 */
package app.core;

import android.location.Location;

import com.galvidex.common.net.S2;

import java.util.logging.Level;

@S2(a = "53Sw4gbrvOLFqZ94yEl7qJl")
public class FusedLocationHelper {

    public static Location getLocation() {
        AppLogger.getInstance().log(Level.INFO, "Calling getLocation from FusedLocationProvider");

        Location lastKnownLocation = AdlibLocationManager.getInstance().getLastKnownLocation();

        AppLogger.getInstance().log(Level.INFO, "FusedLocationProvider inquiry returned " + lastKnownLocation);
        return lastKnownLocation;
    }
}
