/*
 * Counts retries for four registration requests, each known by an integer id, and turns each
 * recorded retry into a later message that calls an empty hook a subclass can override.
 * recordRetry raises the id's counter and sends the matching code 7002 to 7005. onSuccessMessage
 * maps that code back to its hook and still passes the message to the base class. consumeRetry
 * answers true, and resets the counter, only once exactly two retries are recorded.
 * reportServerError logs a server error for any id and adds a location for 2064 and 2065.
 */
package com.galvidex.ppa.activities.base;

import com.galvidex.textfree.call.activities.base.TFActivity;
import android.content.DialogInterface;
import android.os.Message;

import o.AppUtils;
import o.EventTracker;

abstract public class TFRegistrationActivity extends TFActivity
		implements DialogInterface.OnClickListener {

	private int postPhoneRegisterRetries = 0;
	private int getPhoneRegisterRetries = 0;
	private int registerWithLangRetries = 0;
	private int switchDeviceRetries = 0;

	/**
	 * Unknown ids return false. Trace of check-then-record: counter 0, false, record to 1; false,
	 * record to 2; then true and back to 0.
	 */
	public boolean consumeRetry(int id ) {
		switch (id ) {
		case 2064:
			if (postPhoneRegisterRetries  == 2) {
				postPhoneRegisterRetries = 0;
				return true;
			}
			break;
		case 2065:
			if (getPhoneRegisterRetries  == 2) {
				getPhoneRegisterRetries = 0;
				return true;
			}
			break;
		case 1047:
			if (registerWithLangRetries  == 2) {
				registerWithLangRetries = 0;
				return true;
			}
			break;
		case 1016:
			if (switchDeviceRetries  == 2) {
				switchDeviceRetries = 0;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Ids not listed change no counter and send no message.
	 */
	public void recordRetry(int id) {
		switch (id) {
		case 1047:
			registerWithLangRetries++;
			sendEmptyMessage(7004, 5000);
			break;
		case 2064:
			postPhoneRegisterRetries++;
			sendEmptyMessage(7002, 5000);
			break;
		case 2065:
			getPhoneRegisterRetries++;
			sendEmptyMessage(7003, 5000);
			break;
		case 1016:
			switchDeviceRetries++;
			sendEmptyMessage(7005, 5000);
			break;
		}
	}
	
	@Override
	public boolean onSuccessMessage(Message msg) {
		switch( msg.what ) {
		case 7004:
			onRegisterWithLangRetry();
			break;
			
		case 7005:
			onSwitchDeviceRetry();
			break;
			
		case 7003:
			onGetPhoneRegisterRetry();
			break;
		case 7002:
			onPostPhoneRegisterRetry();
			break;
		}
	
		return super.onSuccessMessage(msg);
	}
	

	protected void onPostPhoneRegisterRetry() {
	}

	protected void onGetPhoneRegisterRetry() {
	}

	protected void onRegisterWithLangRetry() {
	}

	protected void onSwitchDeviceRetry() {
	}
	
	public void reportServerError(int id) {
		switch (id ) {
		case 2064:
			AppUtils.reportError("Server Error", "Post Phone Register", 1);
			EventTracker.getInstance().logEvent("Server Error", "location",
					"Post Phone Register");
			break;
		case 2065:
			AppUtils.reportError("Server Error", "Get Phone Register", 1);
			EventTracker.getInstance().logEvent("Server Error", "location",
					"Get Phone Register");
			break;
		}
		// Sent for every id, after any location-specific report.
		EventTracker.getInstance().logEvent("Server Error");
	}
}
