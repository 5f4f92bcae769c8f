package app.core;

import android.content.Context;

/**
 * Opens the stored native ads ahead of their first use, so the inbox does not wait for the
 * database when it first shows a native ad.
 */
final class CacheWarmer {
    private final Context context;

    private CacheWarmer(Context context) {
        this.context = context;
    }

    static CacheWarmer forContext(Context context) {
        return new CacheWarmer(context);
    }

    void warmUp() {
        long count = NativeAdUtils.countAds(context);
        AdlibLogger.getInstance().debug(AdlibLogger.LogArea.INA, "Native ad store ready, " + count + " ads");
    }
}
