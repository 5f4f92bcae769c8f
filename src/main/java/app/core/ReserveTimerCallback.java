/*
 * Handler callback behind ReserveNumberTimer's countdown, using the timer's package-visible
 * handler and listener fields.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

class ReserveTimerCallback
	implements android.os.Handler.Callback
{

	// Message 7 is the once-a-second tick while a reservation is active.
	@Override
	public boolean handleMessage(Message msg)
	{
		if (msg.what == 7)
		{
			this.timer.listener.onReservationCleared();
			// Rescheduling stops once hasTimeLeft is false; returning false below also lets the
			// Handler's own handleMessage run.
			if (this.timer.hasTimeLeft())
				this.timer.handler.sendEmptyMessageDelayed(7, 1000L);
		}
		return false;
	}

	final ReserveNumberTimer timer;

	ReserveTimerCallback(ReserveNumberTimer timer)
	{
		this.timer = timer;
	}
}
