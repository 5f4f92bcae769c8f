package app.core;

import com.galvidex.adlib.activities.AdExpandActivity;

/**
 * Run on the UI thread when the expanded ad is closed or the screen behind it changes: the ad is
 * collapsed and its screen closed.
 */
public class UpdateViewRunnable implements Runnable {
    final AdExpandActivity activity;

    public UpdateViewRunnable(AdExpandActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdExpandActivity.dismissAdFor(activity);
        activity.finish();
    }
}
