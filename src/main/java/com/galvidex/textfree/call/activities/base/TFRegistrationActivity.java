package com.galvidex.textfree.call.activities.base;

import android.content.DialogInterface;
import android.os.Message;

import app.core.AnalyticsEvent;
import app.core.UniqueIdHolder;

/**
 * Activity base class for registration flows.
 */
public abstract class TFRegistrationActivity extends
		TFActivity implements DialogInterface.OnClickListener {

	/**
	 * Per-status counters of scheduled automatic retries. Only consumeRetry resets them.
	 */
	private int postPhoneRetries;
	private int getPhoneRetries;
	private int retries1047;
	private int retries1016;

	// number of auto retries
	private static final int MAX_NR_RETRIES = 2;
	// delay in milliseconds for retry
	private static final int RETRY_DELAY = 5000;
	
	public TFRegistrationActivity() {
		postPhoneRetries = 0;
		getPhoneRetries = 0;
		retries1047 = 0;
		retries1016 = 0;
	}
	
	/**
	 * @param retryCode
	 *            The retry code to check
	 * @return Whether the automatic retries are used up; the counter is reset in that case.
	 */
	protected boolean consumeRetry(int retryCode) {
		// Returns true only when a counter equals MAX_NR_RETRIES, then resets it to 0. After two
		// scheduleRetry calls for 2064, the next consumeRetry(2064) returns true and later ones
		// return false. Unknown codes always return false.
		switch (retryCode) {
		case 2064:
			if (postPhoneRetries == MAX_NR_RETRIES) {
				postPhoneRetries = 0;
				return true;
			}
			break;

		case 2065:
			if (getPhoneRetries == MAX_NR_RETRIES) {
				getPhoneRetries = 0;
				return true;
			}
			break;
			
		case 1047:
			if (retries1047 == MAX_NR_RETRIES) {
				retries1047 = 0;
				return true;
			}
			break;
		case 1016:
			if (retries1016 == MAX_NR_RETRIES) {
				retries1016 = 0;
				return true;
			}
			break;

		default:
			break;
		}

		return false;
	}

	/**
	 * Each status posts its own message after RETRY_DELAY (5000 ms): 2064 posts 7002, 2065 posts
	 * 7003, 1047 posts 7004 and 1016 posts 7005. These must stay in step with onSuccessMessage and
	 * consumeRetry.
	 */
	protected void scheduleRetry(int retryCode) {
		switch (retryCode) {
		case 2064:
			postPhoneRetries++;
			sendEmptyMessage(7002,
					RETRY_DELAY);
			break;

		case 2065:
			getPhoneRetries++;
			sendEmptyMessage(7003,
					RETRY_DELAY);
			break;
		
		case 1047:
			retries1047++;
			sendEmptyMessage(7004, RETRY_DELAY);
			break;
			
		case 1016:
			retries1016++;
			sendEmptyMessage(7005, RETRY_DELAY);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onSuccessMessage(Message msg) {

		// Dispatches the delayed retry messages to their hooks, then always lets super handle the
		// message too.
		switch (msg.what) {
		case 7002:
			onPostPhoneRetry();
			break;
		case 7003:
			onGetPhoneRetry();
			break;
		case 7004:
			onTimeout1047();
			break;
		case 7005:
			onTimeout1016();
			break;
		default:
			break;
		}

		return super.onSuccessMessage(msg);
	}

	/**
	 * Called when the POST PHONE retry has to be executed.
	 */
	protected void onPostPhoneRetry() {

	}

	/**
	 * Called when the GET PHONE retry has to be executed.
	 */
	protected void onGetPhoneRetry() {

	}

	/**
	 * Empty hook for subclasses, run when the 7004 retry message arrives.
	 */
	protected void onTimeout1047() {

	}

	protected void onTimeout1016() {

	}

	/**
	 * Logs a server error analytics event for the given retry code.
	 * 
	 * @param tfStatus the retry code of the failed request
	 */
	protected void logServerError(int tfStatus) {
		// Only 2064 and 2065 are logged; other codes send nothing.
		switch (tfStatus) {
		case 2064: {
				AnalyticsEvent.create("Server Error")
		                .withProvider(UniqueIdHolder.uniqueIdProvider)
		                .withLabel("Server Error", "Post Phone Register")
		                .send();
			}
			break;
		case 2065: {
				AnalyticsEvent.create("Server Error")
		                .withProvider(UniqueIdHolder.uniqueIdProvider)
		                .withLabel("Server Error", "Get Phone Register")
		                .send();
			}
			break;
		default:
			break;
		}
	}
}
