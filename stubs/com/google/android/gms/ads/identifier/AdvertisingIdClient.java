// Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient (only its Info value is used).
package com.google.android.gms.ads.identifier;

public class AdvertisingIdClient {

    /** An advertising id and whether the user limited ad tracking. */
    public static final class Info {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }
    }
}
