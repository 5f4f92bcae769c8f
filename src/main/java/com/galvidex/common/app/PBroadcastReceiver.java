package com.galvidex.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

import app.core.AlarmScheduler;
import app.core.AppConfig;
import app.core.AppLogger;
import app.core.EventBus;

/**
 * Broad cast receiver of the application.<br>
 * Posts the current connectivity status on the event bus when the connection state changes.
 */
public class PBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppLogger.getInstance().info("Intent Action: " + intent.getAction());
		AppLogger.getInstance().info("Extras: " + intent.getExtras());
		
		// Only connectivity-change broadcasts post a message; boot completion sets the stored alarms
		// again (a reboot clears them). Every other action is only logged.
		if (!intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
				&& intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			Message message = Message.obtain();
			// connection status event
			message.what = 1049;
			// The status comes from shared config when the broadcast arrives, not from the intent
			// extras.
			message.obj = AppConfig.connectivityStatus.getStatus();
			EventBus.getInstance().postMessage(message);
		}
		else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
		{
			AlarmScheduler.rescheduleClearedAlarms(context);
		}
	}
}
