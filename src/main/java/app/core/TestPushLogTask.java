/*
 * Runnable that logs a test push record's id and then adds the record to the tracker through
 * addTestPushNotification.
 */
package app.core;

import com.galvidex.textfree.call.push.PushNotificationTracker;

import java.util.logging.Level;

public class TestPushLogTask implements Runnable {
    final PushNotificationTracker tracker;
    final PushTestRequest.PushTestRecord record;

    public TestPushLogTask(PushNotificationTracker tracker, PushTestRequest.PushTestRecord record) {
        this.tracker = tracker;
        this.record = record;
    }

    @Override
    public void run() {
        AppLogger.getInstance().log(Level.INFO, "PushChannelTracking THREADSAFE Monitoring Test Request, testID = " + record.getTestId());
        tracker.addTestPushNotification(record);
    }
}
