/*
 * Fair semaphore that starts with zero permits, plus a settable timedOut flag.
 */
package app.core;

import java.util.concurrent.Semaphore;

public class TimeoutSemaphore extends Semaphore{

	private boolean timedOut;
	public TimeoutSemaphore() {
		super(0,true);
	}
	
	public boolean isTimedOut() {
		return timedOut;
	}
	public void setTimedOut(boolean timedOut) {
		this.timedOut = timedOut;
	}

}
