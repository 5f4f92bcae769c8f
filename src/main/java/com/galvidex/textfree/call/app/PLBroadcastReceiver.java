/*
 * Extends the common receiver to forward phone-state changes and locale changes onto the event
 * bus. It also reports an analytics event when a ringing call's incoming number matches the
 * formatter's default region.
 */
package com.galvidex.textfree.call.app;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.galvidex.common.app.PBroadcastReceiver;

import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.AppLogger;
import app.core.EventBus;
import app.core.UniqueIdHolder;

public class PLBroadcastReceiver extends PBroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            Message msg = Message.obtain();
            msg.what = 2068;
            // The call state string becomes the payload of message 2068.
            msg.obj = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            EventBus.getInstance().dispatch(msg);

            if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                // isSameNumber compares the formatter's default region value with the incoming
                // number; a match is sent to analytics as a confirmation call.
                if(AppConfig.PhoneNumberFormatter.
                        isSameNumber(AppConfig.PhoneNumberFormatter.getDefaultRegion(), intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))) {

                    // confirmation call received
                    AnalyticsEvent.create("Registration Revised").withId(UniqueIdHolder.uniqueIdProvider).
                            withDetails("Registration Revised", "Got Confirmation Call").send();
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            AppLogger.getInstance().info("Locale was changed!");
            // Locale changes carry no payload, so only the id 2088 is dispatched.
            EventBus.getInstance().dispatchId(2088);
        }
    }
}
