package app.core;

import android.app.Activity;

/**
 * Screen helpers of the older screens: analytics events and opening another screen.
 */
public final class DialogUtils {

    /**
     * Logs an analytics event: the category is the event name, the action its sub-event, and the
     * value how many times it happened.
     */
    public static void logEvent(String category, String action, int value) {
        for (int i = 0; i < value; i++) {
            EventLogger.getInstance().logEvent(category, action);
        }
    }

    /**
     * Opens the given screen on top of the activity.
     */
    public static void openActivity(Activity activity, Class<? extends Activity> screen) {
        AppConfig.PurchaseLoggerLocator.startActivity(activity, screen);
    }

    private DialogUtils() {
    }
}
