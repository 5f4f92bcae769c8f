/*
 * Flushes pending test push tracking data and schedules retries. Unsent tracking entries go out as
 * one BatchRequest holding a PushTrackingRequest per entry, and then the tracker's unsent data is
 * set to null. Next, for GCM and for SIP separately, a raised network-failure retry flag schedules
 * a retry through PushNotificationAlarmReciever with zero delay and count.
 */
package app.core;

import com.galvidex.textfree.call.push.PushNotificationAlarmReciever;
import com.galvidex.textfree.call.push.PushNotificationTracker;

public class TestPushRetryTask implements Runnable {
    final PushNotificationTracker tracker;
    public TestPushRetryTask(PushNotificationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        // check if we have a wating upload of data about a test push
        if (tracker.hasUnsentTrackingDataForTestPush()) {
            BatchRequest batch = new BatchRequest();
            for (PushTrackingRequest.PushTrackingInfo info : tracker.getUnsentTrackingDataForTestPush())
                batch.addRequests(new RestApiRequest[]{
                        new PushTrackingRequest(info)
                });

            batch.enqueue();
            tracker.setUnsentTrackingDataForTestPush(null);
        }
        if (tracker.testPushFailedDueToNetworkAndShouldRetry(PushRegistrationRequest.PushType.GCM)) {
            PushNotificationAlarmReciever.scheduleGcmRetry(tracker.context, 0L, 0);
            // Clearing the flag right after scheduling gives one retry per raised flag.
            tracker.setTestPushFailedDueToNetworkAndShouldRetry(PushRegistrationRequest.PushType.GCM, false);
        }
        if (tracker.testPushFailedDueToNetworkAndShouldRetry(PushRegistrationRequest.PushType.SIP)) {
            PushNotificationAlarmReciever.scheduleSipRetry(tracker.context, 0L, 0);
            tracker.setTestPushFailedDueToNetworkAndShouldRetry(PushRegistrationRequest.PushType.SIP, false);
        }
    }
}
