package app.core;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the screen an incoming call is announced over.
 */
public final class IncomingCallController {

    private static WeakReference<Activity> host = new WeakReference<Activity>(null);

    /**
     * Makes the activity the host of the incoming-call view; called again whenever the screen
     * rebuilds its views.
     */
    public static void attach(Activity activity) {
        host = new WeakReference<Activity>(activity);
    }

    private IncomingCallController() {
    }
}
