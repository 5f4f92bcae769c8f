/*
 * Runnable that adds one push tracking entry to the tracker's unsent test push data, which
 * TestPushRetryTask reads back and sends as a batch.
 */
package app.core;

import com.galvidex.textfree.call.push.PushNotificationTracker;

public class UnsentTestPushTask implements Runnable {
    final PushNotificationTracker tracker;
    final PushTrackingRequest.PushTrackingInfo info;
    public UnsentTestPushTask(PushNotificationTracker pushNotificationTracker, PushTrackingRequest.PushTrackingInfo info) {
        this.tracker = pushNotificationTracker;
        this.info = info;
    }

    @Override
    public void run() {
        tracker.addUnsentTrackingDataForTestPush(info);
    }
}
