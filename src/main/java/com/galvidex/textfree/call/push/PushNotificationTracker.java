package com.galvidex.textfree.call.push;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import app.core.AppConfig;
import app.core.AppLogger;
import app.core.PushRegistrationRequest;
import app.core.PushTestRequest;
import app.core.PushTrackingRequest;
import app.core.TestPushCleanupTask;
import app.core.TestPushRetryTask;

/**
 * Keeps the test pushes being watched, the tracking data not uploaded yet and, per channel, whether
 * a failed test should be retried because the device was offline. The push tasks read and change
 * this state; every access is synchronized.
 */
public class PushNotificationTracker {

    public final Context context;

    private final List<PushTestRequest.PushTestRecord> testPushNotifications = new ArrayList<>();
    private List<PushTrackingRequest.PushTrackingInfo> unsentTrackingData;
    private final Map<PushRegistrationRequest.PushType, Boolean> retryAfterNetworkFailure =
            new EnumMap<>(PushRegistrationRequest.PushType.class);

    public PushNotificationTracker(Context context) {
        this.context = context;
    }

    public synchronized boolean hasTestPushNotifications() {
        return !testPushNotifications.isEmpty();
    }

    public synchronized List<PushTestRequest.PushTestRecord> getTestPushNotifications() {
        return new ArrayList<>(testPushNotifications);
    }

    public synchronized void setTestPushNotifications(List<PushTestRequest.PushTestRecord> records) {
        testPushNotifications.clear();
        testPushNotifications.addAll(records);
    }

    public synchronized void addTestPushNotification(PushTestRequest.PushTestRecord record) {
        testPushNotifications.add(record);
    }

    public synchronized boolean hasUnsentTrackingDataForTestPush() {
        return unsentTrackingData != null && !unsentTrackingData.isEmpty();
    }

    public synchronized List<PushTrackingRequest.PushTrackingInfo> getUnsentTrackingDataForTestPush() {
        return unsentTrackingData != null
                ? new ArrayList<>(unsentTrackingData)
                : new ArrayList<PushTrackingRequest.PushTrackingInfo>();
    }

    public synchronized void setUnsentTrackingDataForTestPush(List<PushTrackingRequest.PushTrackingInfo> data) {
        unsentTrackingData = data;
    }

    public synchronized void addUnsentTrackingDataForTestPush(PushTrackingRequest.PushTrackingInfo info) {
        if (unsentTrackingData == null) {
            unsentTrackingData = new ArrayList<>();
        }
        unsentTrackingData.add(info);
    }

    /**
     * Records the outcome of a test push once it is known: it arrived (a delay is set) or its
     * window has passed without it.
     */
    public void report(PushTestRequest.PushTestRecord record, Long time) {
        if (record.isExpiredOrScheduled(time)) {
            Long delay = record.getDelay();
            addUnsentTrackingDataForTestPush(new PushTrackingRequest.PushTrackingInfo(record.getTestId(),
                    !record.hasDelay(), delay != null ? delay / 1000.0 : 0, record.isGotAnother(),
                    record.getPushType()));
        }
    }

    /**
     * A channel's test push never arrived. When the device is offline the test is marked for a
     * retry.
     */
    public void handleTestFailure(int retryCount, PushRegistrationRequest.PushType pushType) {
        boolean offline = !AppConfig.networkMonitor.isConnected();
        AppLogger.getInstance().log(Level.INFO, "PushChannelTracking test push failed for " + pushType.typeString
                + " after " + retryCount + " retries" + (offline ? ", device offline" : ""));
        setTestPushFailedDueToNetworkAndShouldRetry(pushType, offline);
    }

    public synchronized boolean testPushFailedDueToNetworkAndShouldRetry(PushRegistrationRequest.PushType pushType) {
        return Boolean.TRUE.equals(retryAfterNetworkFailure.get(pushType));
    }

    public synchronized void setTestPushFailedDueToNetworkAndShouldRetry(PushRegistrationRequest.PushType pushType,
                                                                         boolean retry) {
        retryAfterNetworkFailure.put(pushType, retry);
    }

    /**
     * Only pushes whose payload asks for it ("reportNotification" set to 1) are reported.
     */
    public boolean shouldReportPushMessage(Bundle serverData) {
        return "1".equals(serverData.getString("reportNotification"));
    }

    /**
     * Reports and drops the finished test pushes, then uploads the tracking data and schedules the
     * retries that are due.
     */
    public void onHandleCleanupAndReporting(Long time) {
        new TestPushCleanupTask(this, time).run();
        new TestPushRetryTask(this).run();
    }
}
