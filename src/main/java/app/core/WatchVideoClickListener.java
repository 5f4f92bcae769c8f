/*
 * Dialog button listener that, when logging is enabled, sends a "Completed Watch video" analytics
 * event whose parameter records whether a video was available. When logging is disabled, the click
 * does nothing.
 */
package app.core;

import android.content.DialogInterface;

import com.galvidex.textfree.call.activities.base.TFActivity;

public class WatchVideoClickListener implements DialogInterface.OnClickListener
{
	final TFActivity activity;

	final boolean logEnabled;

	final boolean videoAvailable;

	public WatchVideoClickListener(TFActivity act, boolean logenabled, boolean videoAvailable)
	{
		activity = act;
		logEnabled = logenabled;
		this.videoAvailable = videoAvailable;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		if (logEnabled)
		{
			AnalyticsEvent.create("Completed Watch video").withUniqueId(UniqueIdHolder.uniqueIdProvider).addParam("Completed Watch video", videoAvailable ? "OK (Video available)" : "OK (Video not available)").send();
		}
	}
}
