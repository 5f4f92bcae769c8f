/*
 * Wraps a full-screen ad request in a Runnable for the given activity. The controller is read from
 * the activity when run executes, not when the wrapper is built.
 */
package app.core;

import com.galvidex.textfree.call.adlib.activities.AdlibFullScreenAdActivity;

public class FullScreenAdRunnable implements Runnable {
    final AdlibFullScreenAdActivity activity;

    public FullScreenAdRunnable(AdlibFullScreenAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.fullScreenAdController.requestFullScreenAd();
    }

}
