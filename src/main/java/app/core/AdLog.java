/*
 * Writes verbose messages under the "Ads" tag only when both the inherited verbose-level check and
 * the verbose feature flag pass.
 */
package app.core;

import android.util.Log;

@Keep
public final class AdLog
        extends LogBase {


    public static boolean isEnabled() {
        Boolean value = FeatureFlags.verbose.get();
        return value;
    }


    public static boolean isLoggable() {
        return isLevelEnabled(Log.VERBOSE) && isEnabled();
    }


    public static void log(String message) {
        if (isLoggable()) {
            Log.v("Ads", message);
        }
    }
}
