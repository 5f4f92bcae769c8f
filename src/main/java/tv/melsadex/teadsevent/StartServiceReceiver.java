/*
 * Restarts EventService when the alarm set in EventService.scheduleNextLaunch fires, but only if
 * AppUtils reports a network; the start intent has no event_id extra, so the service takes its
 * send-all-stored-events path.
 */
package tv.melsadex.teadsevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppUtils;

import tv.melsadex.teadsevent.service.EventService;

public class StartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // start service if there is network available
        if (AppUtils.isNetworkAvailable(context)) {
            context.startService(new Intent(context, EventService.class));
        }
    }
}
