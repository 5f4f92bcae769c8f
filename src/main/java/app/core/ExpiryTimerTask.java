/*
 * Runs as a timer task: it marks the given TimeoutSemaphore as timed out and then releases it, so
 * a waiter woken by this release can tell the wait ended by expiry.
 */
package app.core;

import java.util.TimerTask;

public class ExpiryTimerTask extends TimerTask {
	private TimeoutSemaphore adInstance;

	public ExpiryTimerTask(final TimeoutSemaphore adInstance) {
		this.adInstance = adInstance;
	}

	@Override
	public void run() {
		adInstance.setTimedOut(true);
		adInstance.release();
	}
}
