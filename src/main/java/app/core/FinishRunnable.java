package app.core;

import android.app.Activity;

/**
 * Finishes the activity it was built with.
 */
public class FinishRunnable implements Runnable {
    final Activity activity;

    public FinishRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
