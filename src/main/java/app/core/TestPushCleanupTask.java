/*
 * Checks the tracker's test push records at a given time and decides which to keep and whether a
 * channel has failed. Each record is reported to the tracker, then kept only while within its
 * timeout and without a delay. The kept records replace the tracker's list. For GCM and SIP
 * separately, handleTestFailure is called when that type had records but none were kept or
 * unfinished, and it gets the highest retry count among that type's finished records.
 */
package app.core;

import com.galvidex.textfree.call.push.PushNotificationTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class TestPushCleanupTask implements Runnable {
    final PushNotificationTracker tracker;
    final Long time;
    public TestPushCleanupTask(PushNotificationTracker tracker, Long time) {
        this.tracker = tracker;
        this.time = time;
    }

    @Override
    public void run() {
        // Stays -1 when a type has no finished record; finished retry counts 0 and 2 give 2.
        int maxGcm = -1;
        int maxSip = -1;
        boolean gcmPendingOrOnGoing = false;
        boolean sipPendingOrOnGoing = false;
        boolean failureGcm = false;
        boolean failureSip = false;

        // With no records, nothing is reported and the list is left as it is.
        if (tracker.hasTestPushNotifications()) {
            List<PushTestRequest.PushTestRecord> worklist = tracker.getTestPushNotifications();
            List<PushTestRequest.PushTestRecord> length = new ArrayList<>();
            for (PushTestRequest.PushTestRecord record : worklist) {
                AppLogger.getInstance().log(Level.INFO, "PushChannelTracking THREADSAFE Cleanup is checking state for " + record.getPushType().typeString + " " + record.getTestId());

                tracker.report(record, time);
                if (record.isWithinTimeout(time) && !record.hasDelay()) {
                    // keep this record, we might yet still see it!
                    AppLogger.getInstance().log(Level.INFO, "PushChannelTracking THREADSAFE Cleanup is keeping " + record.getTestId());
                    length.add(record);
                    switch (record.getPushType()) {
                        case GCM:
                            gcmPendingOrOnGoing = true;
                            break;
                        case SIP:
                            sipPendingOrOnGoing = true;
                            break;
                    }
                }
                // The failure flag is set for each record of that type, so it only shows that one
                // was seen; an unfinished record marks the type pending even after its timeout.
                switch (record.getPushType()) {
                    case GCM:
                        failureGcm = true;
                        if (record.isFinished(time)) {
                            maxGcm = Math.max(maxGcm, record.getRetryCount());
                        } else {
                            gcmPendingOrOnGoing = true;
                        }
                        break;
                    case SIP:
                        failureSip = true;
                        if (record.isFinished(time)) {
                            maxSip = Math.max(maxSip, record.getRetryCount());
                        } else {
                            sipPendingOrOnGoing = true;
                        }
                        break;
                }
            }
            tracker.setTestPushNotifications(length);
            // For example, a finished GCM record with retry count 1 plus an unfinished one sets
            // pending, so no GCM failure is handled.
            if (failureGcm && !gcmPendingOrOnGoing) {
                tracker.handleTestFailure(maxGcm, PushRegistrationRequest.PushType.GCM);
            }
            if (failureSip && !sipPendingOrOnGoing) {
                tracker.handleTestFailure(maxSip, PushRegistrationRequest.PushType.SIP);
            }
        }
    }
}
