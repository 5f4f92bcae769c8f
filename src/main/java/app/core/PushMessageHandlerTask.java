/*
 * Handles one received push for the tracker in two stages. First it logs or reports the push: a
 * feature code "fc" of "tp" marks a test push, which is only logged, while other pushes are
 * reported through PushReceivedLogRequest when the tracker allows it. Then it matches the push
 * against the tracker's test records that are still within their timeout, writes the list back and
 * runs cleanup and reporting for the same time. message.what 1040 is treated as the GCM channel
 * and 1063 as SIP.
 */
package app.core;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.textfree.call.push.PushNotificationTracker;

import java.util.List;
import java.util.logging.Level;

public class PushMessageHandlerTask implements Runnable {
    final PushNotificationTracker tracker;
    final Message message;
    final Long time;
    public PushMessageHandlerTask(PushNotificationTracker tracker, Message msg, Long time) {
        this.tracker = tracker;
        this.message = msg;
        this.time = time;
    }

    public void run() {
        Bundle serverData = (Bundle) message.obj;
        // message.obj must be a Bundle; the "message" value, empty by default, is the id matched
        // against test ids.
        String gcmFeatureCode = serverData.getString("fc");
        String gcmId = serverData.getString("message", "");

        // Log GCM Receive
        if ("tp".equals(gcmFeatureCode)) {
            // Other what codes log only the generic line below.
            switch (message.what) {
                case 1040:
                    AppLogger.getInstance().log(Level.INFO, "PushChannelTracking THREADSAFE Handling received test GCM, id: " + gcmId);
                    break;
                case 1063:
                    AppLogger.getInstance().log(Level.INFO, "PushChannelTracking THREADSAFE Handling received test SIP, id: " + gcmId);
                    break;
            }
            AppLogger.getInstance().info("PushChannelTracking THREADSAFE onHandlePushReceived() do not report push notification since this is test push");
        } else {
            if (tracker.shouldReportPushMessage(serverData)) {
                // Start Report Push Notification Received
                (new PushReceivedLogRequest(AppConfig.pushPayloadParser.parseBundle((Bundle) message.obj),
                        message.what)).execute();
                AppLogger.getInstance().info("PushChannelTracking THREADSAFE onHandlePushReceived() Report push notification since this is not a test push and we have 'reportNotification' == 1");
            } else {
                AppLogger.getInstance().info("PushChannelTracking THREADSAFE onHandlePushReceived() do not report push notification since 'reportNotification' is not 1");
            }
        }

        // Mark Test as successful in test tracking
        List<PushTestRequest.PushTestRecord> temporaryPushTests = tracker.getTestPushNotifications();
        for (PushTestRequest.PushTestRecord tp : temporaryPushTests) {
            // Expired records are skipped but stay in the list that is written back.
            if (!tp.isWithinTimeout(time)) {
                AppLogger.getInstance().log(Level.INFO, "PushChannelTracking THREADSAFE Not matching expired -" + tp.getTestId() + "-");
                continue;
            }

            if (!TextUtils.isEmpty(gcmFeatureCode)) {
                switch (gcmFeatureCode) {
                    case "tp":
                        if (TextUtils.equals(tp.getTestId(), gcmId)) {
                            // A matching test push records its delay, so a start of 1000 and a
                            // time of 1450 give 450, and it skips the other-push check.
                            tp.setDelay(time - tp.getStartTime());
                            continue;
                        }
                }
                // && binds tighter than ||, so a push counts as another only when its channel
                // matches the record's type.
                if (message.what == 1040 && tp.getPushType() == PushRegistrationRequest.PushType.GCM ||
                        message.what == 1063 && tp.getPushType() == PushRegistrationRequest.PushType.SIP) {
                    tp.setGotAnother(true);
                    AppLogger.getInstance().log(Level.INFO, "PushChannelTracking THREADSAFE No match, but OTHER PUSH during lifetime of " + tp.getTestId());
                }
            } else {
                // Logged once for each record still within its timeout, and not at all when there
                // are no such records.
                AnalyticsHelper.ErrorLogger.logError(new Throwable("Missing GCM feature code"), serverData.toString());
            }
        }
        tracker.setTestPushNotifications(temporaryPushTests);
        tracker.onHandleCleanupAndReporting(time);
    }
}
