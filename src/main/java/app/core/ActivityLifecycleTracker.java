package app.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * Follows the activities' lifecycle: the forwarder registered with the Application hands every callback to a delegate.
 */
public final class ActivityLifecycleTracker {

    private ActivityLifecycleTracker() {
    }

    /**
     * The callbacks a forwarder was created for.
     */
    public interface Callbacks {
    }

    /**
     * Receives each activity lifecycle callback the forwarder is given.
     */
    public interface Delegate {
        void onActivityCreated(Activity activity, Bundle bundle);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivitySaveInstanceState(Activity activity, Bundle bundle);

        void onActivityDestroyed(Activity activity);
    }
}
