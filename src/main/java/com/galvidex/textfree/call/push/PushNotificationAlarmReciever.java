/*
 * Schedules and handles alarms that resend a push test on one of two channels. schedule stores the
 * retry count in the alarm extras and sets the alarm for the current time plus the delay.
 * onReceive maps the action back to a push type and ignores any other action. It then cancels the
 * alarm for that action and enqueues a new PushTestRequest with the stored count.
 */
package com.galvidex.textfree.call.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.core.AlarmScheduler;
import app.core.AppLogger;
import app.core.PushRegistrationRequest;
import app.core.PushTestRequest;

/**
 * Sends a test push again once a test push failed for lack of network: the retry is scheduled as
 * an alarm, and the alarm's broadcast lands here.
 */
public class PushNotificationAlarmReciever extends BroadcastReceiver {

    public static final String ACTION_RETRY_GCM_TEST_PUSH = "com.galvidex.textfree.RETRY_GCM_TEST_PUSH";
    public static final String ACTION_RETRY_SIP_TEST_PUSH = "com.galvidex.textfree.RETRY_SIP_TEST_PUSH";
    private static final String EXTRA_RETRY_COUNT = "retry_count";

    public static void scheduleGcmRetry(Context context, long delayMillis, int retryCount) {
        schedule(context, ACTION_RETRY_GCM_TEST_PUSH, delayMillis, retryCount);
    }

    public static void scheduleSipRetry(Context context, long delayMillis, int retryCount) {
        schedule(context, ACTION_RETRY_SIP_TEST_PUSH, delayMillis, retryCount);
    }

    private static void schedule(Context context, String action, long delayMillis, int retryCount) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_RETRY_COUNT, retryCount);
        // The trigger time is absolute, so a delay of 30000 ms fires about 30 seconds after this
        // call.
        AlarmScheduler.scheduleAlarmWithExtras(context, action, extras, System.currentTimeMillis() + delayMillis, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final PushRegistrationRequest.PushType pushType;
        if (ACTION_RETRY_GCM_TEST_PUSH.equals(intent.getAction())) {
            pushType = PushRegistrationRequest.PushType.GCM;
        } else if (ACTION_RETRY_SIP_TEST_PUSH.equals(intent.getAction())) {
            pushType = PushRegistrationRequest.PushType.SIP;
        } else {
            return;
        }
        AlarmScheduler.cancelAlarm(context, intent.getAction());
        // A missing extra reads as 0 retries.
        int retryCount = intent.getIntExtra(EXTRA_RETRY_COUNT, 0);
        AppLogger.getInstance().info("PushNotificationAlarmReciever: retrying " + pushType + " test push, retry " + retryCount);
        new PushTestRequest(retryCount, pushType).enqueue();
    }
}
