package app.core;

import android.view.View;

import com.galvidex.adlib.activities.AdExpandActivity;

/**
 * Applies the MRAID orientation properties of the expanded ad on the UI thread: the screen takes
 * the orientation the creative asks for, and the built-in close button hides while the creative
 * draws its own.
 */
public class HandleResultRunnable implements Runnable {
    final AdExpandActivity activity;
    final OrientationProperties properties;

    public HandleResultRunnable(AdExpandActivity activity, OrientationProperties properties) {
        this.activity = activity;
        this.properties = properties;
    }

    @Override
    public void run() {
        activity.setRequestedOrientation(properties.getScreenOrientation());
        AdExpandActivity.getCloseButton(activity).setVisibility(properties.isUseCustomClose() ? View.GONE : View.VISIBLE);
    }
}
