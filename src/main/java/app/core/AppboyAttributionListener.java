package app.core;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;
import com.appboy.Appboy;

/**
 * Used to handle Adjust to Appboy attribution bridge
 * <p/>
 * Attaches Adjust attribution data to the current Appboy user, so that it is embedded inside
 * Appboy reports.
 */
final class AppboyAttributionListener implements OnAttributionChangedListener {

    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {

        // Attribution is set only when it is non-null and Appboy has a current user. Both failure
        // cases are logged as SDK errors and dropped. The Appboy instance uses the ad config's
        // context.
        if (attribution != null) {
            Appboy appboy = Appboy.getInstance(AdlibManager.getInstance().getConfig().getContext());
            if (appboy.getCurrentUser() != null) {
                AnalyticsHelper.AppboyHelper.setAttribution(attribution);
            } else {
                AdlibLogger.getInstance().error(AdlibLogger.LogArea.SDK, "Cannot set Appboy attribution data - Appboy user is null");
            }
        } else {
            AdlibLogger.getInstance().error(AdlibLogger.LogArea.SDK, "Attribution changed - null value");
        }
    }
}
