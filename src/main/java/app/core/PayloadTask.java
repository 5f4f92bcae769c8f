package app.core;

import android.view.View;

import com.galvidex.adlib.activities.FullScreenAdActivity;

/**
 * Applies the MRAID orientation properties of a full-screen ad on the UI thread: the screen takes
 * the orientation the creative asks for, and the built-in close button hides while the creative
 * draws its own.
 */
public class PayloadTask implements Runnable {
    final FullScreenAdActivity activity;
    final OrientationProperties payload;

    public PayloadTask(FullScreenAdActivity activity, OrientationProperties payload) {
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void run() {
        activity.setRequestedOrientation(payload.getScreenOrientation());
        FullScreenAdActivity.getCloseButton(activity).setVisibility(payload.isUseCustomClose() ? View.GONE : View.VISIBLE);
    }
}
