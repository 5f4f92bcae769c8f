/*
 * Runnable that holds a push tracker and a time and, when run, passes that time to the tracker's
 * cleanup-and-reporting handler.
 */
package app.core;

import com.galvidex.textfree.call.push.PushNotificationTracker;

public class CleanupTask implements Runnable {
    final PushNotificationTracker tracker;
    final Long time;

    public CleanupTask(PushNotificationTracker tracker, Long time) {
        this.tracker = tracker;
        this.time = time;
    }

    @Override
    public void run() {
        tracker.onHandleCleanupAndReporting(time);
    }
}
