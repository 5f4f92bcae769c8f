/*
 * Keeps one reserved number with its absolute expiry; the pair is loaded from and saved to a
 * ReserveStore and obtained through a ReserveService. Reads such as getNumber and
 * getRemainingMillis check expiry first, which clears the number, saves the state and notifies the
 * listener. A main-looper handler drives a one-second tick (message 7), and ReserveTimerCallback
 * keeps rescheduling it while time remains.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galvidex.textfree.call.app.reservenumber.ReserveNumberException;

public class ReserveNumberTimer
{
	private final ReserveStore store;
	private final ReserveService service;
	private long expiresAt;
	private String reservedNumber;
	private TimeSource clock = new SystemTimeSource();
	Handler handler;
	final ReserveEventListener listener;

	public ReserveNumberTimer(ReserveStore store, ReserveService service, ReserveEventListener listener)
	{
		// Built on the main looper, so ticks and the listener calls they trigger run on the main
		// thread.
		handler = new Handler(Looper.getMainLooper(), new ReserveTimerCallback(this));
		this.store = store;
		this.service = service;
		this.listener = listener;
		loadState();
		if (reservedNumber != null)
			handler.sendEmptyMessageDelayed(7, 1000L);
	}

	public String getNumber()
	{
		checkExpiry();
		return reservedNumber;
	}

	public void reserve(String msisdn)
	{
		// Set before the call and reset to null on failure; expiresAt is left as it was on
		// failure, and the state is saved in both cases.
		reservedNumber = msisdn;
		try
		{
			expiresAt = service.reserveNumber(msisdn);
			listener.onReserved();
			handler.removeMessages(7);
			handler.sendEmptyMessage(7);
		}
		catch (ReserveNumberException e)
		{
			reservedNumber = null;
			switch (e.getErrorCode())
			{
				case 104:
					listener.onNumberTaken();
					break;

				case 122:
					listener.onLimitReached();
					break;

				default:
					listener.onDefaultError();
					break;
			}
		}
		saveState();
	}

	public long getRemainingMillis()
	{
		checkExpiry();
		if (expiresAt == 0L || reservedNumber == null)
		{
			return 0L;
		} else
		{
			long time = clock.now();
			// Example: an expiry 5000 ms after now returns 5000.
			return expiresAt - time;
		}
	}

	/**
	 * Restarts the one-second tick when a number is still reserved, for a screen that shows the
	 * countdown again.
	 */
	public void resumeCountdown()
	{
		if (getNumber() != null)
		{
			handler.removeMessages(7);
			handler.sendEmptyMessage(7);
		}
	}

	public boolean hasTimeLeft()
	{
		return getRemainingMillis() > 0L;
	}

	public boolean isReservedFor(String msisdn)
	{
		// TextUtils.equals treats two nulls as equal, but getRemainingMillis returns 0 when no
		// number is held, so a null argument never matches.
		return TextUtils.equals(msisdn, reservedNumber) && getRemainingMillis() > 0L;
	}

	private void loadState()
	{
		reservedNumber = store.getReservedNumber();
		expiresAt = store.getReservedExpiry();
	}

	private void saveState()
	{
		store.setReservedNumber(reservedNumber);
		store.setReservedExpiry(expiresAt);
	}

	private void checkExpiry()
	{
		if (expiresAt < clock.now())
		{
			expiresAt = 0L;
			reservedNumber = null;
			saveState();
			listener.onExpired();
		}
	}
}
