/*
 * Background job that advances the stored on-net and off-net notification dismissal timestamps to
 * the time in the first row of a contact query for each kind. Each timestamp only moves forward: a
 * row time at or below the stored value leaves it alone. Both queries run every time, and both
 * cursors are closed in the finally block whatever happens.
 */
package app.core;

import android.database.Cursor;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFService;

public class NotificationDismissalRefresher
	extends LoggingRunnable
{
	final TFService service;

	public NotificationDismissalRefresher(TFService svc)
	{
		this.service = svc;
	}

	@Override
	public void doWork()
	{
		AppLogger.getInstance().info("TFService: refreshNotificationDismissalTimestamp. starting");
		long onnetprevtimestamp = Preferences.NotificationDismissal.getOnNetDismissalTime();
		long offnetprevtimestamp = Preferences.NotificationDismissal.getOffNetDismissalTime();
		Cursor onnetcursor = null;
		Cursor offnetcursor = null;

		try
		{
			// The second argument selects on-net (true) or off-net (false); column 6 of the first
			// row is the value the log lines call the newest time.
			onnetcursor = ContactDataAccess.queryByMethod((byte) 1, true);
			if (onnetcursor.moveToFirst())
			{
				long onnetcurrent = onnetcursor.getLong(6);
				AppLogger
					.getInstance()
					.info(
						(new StringBuilder())
							.append("TFService: refreshNotificationDismissalTimestamp() newest onNet time: ")
							.append(AppConfig.DurationFormatter.format(onnetcurrent)).toString());
				// Example: stored 1000 and row 1500 updates the value to 1500; a row of 900 leaves
				// 1000.
				if (onnetcurrent > onnetprevtimestamp)
				{
					AppLogger
						.getInstance()
						.info(
							(new StringBuilder())
								.append("TFService: refreshNotificationDismissalTimestamp() refreshed dismissed onNet time to : ")
								.append(AppConfig.DurationFormatter.format(onnetcurrent)).toString());
					Preferences.NotificationDismissal.setOnNetDismissalTime(onnetcurrent);
				}
			} else
			{
				AppLogger
					.getInstance()
					.info("TFService: refreshNotificationDismissalTimestamp() haven't found any onnet items");
			}
			offnetcursor = ContactDataAccess.queryByMethod((byte) 1, false);
			if (offnetcursor.moveToFirst())
			{
				long offnetcurrent = offnetcursor.getLong(6);
				AppLogger
					.getInstance()
					.info(
						(new StringBuilder())
							.append("TFService: refreshNotificationDismissalTimestamp() newest offnet time: ")
							.append(AppConfig.DurationFormatter.format(offnetcurrent)).toString());
				if (offnetcurrent > offnetprevtimestamp)
				{
					AppLogger
						.getInstance()
						.info(
							(new StringBuilder())
								.append("TFService: refreshNotificationDismissalTimestamp() refreshed dismissed offnet time to : ")
								.append(AppConfig.DurationFormatter.format(offnetcurrent)).toString());
					Preferences.NotificationDismissal.setOffNetDismissalTime(offnetcurrent);
				}
			} else
			{
				AppLogger
					.getInstance()
					.info("TFService: refreshNotificationDismissalTimestamp() haven't found any offnet items");
			}
		}
		finally
		{
			// Closing here means an exception from either query or read does not leak a cursor
			// that was already opened.
			SqliteUtils.closeQuietly(onnetcursor);
			SqliteUtils.closeQuietly(offnetcursor);
		}
	}
}
