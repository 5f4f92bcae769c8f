package com.galvidex.textfree.call.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFService;

import app.core.AnswersEvents;
import app.core.AppLogger;
import app.core.EventBus;
import app.core.GcmRegistrar;

/**
 * The <code>GCMReceiver</code> class receives the GCM registration, message and retry broadcasts.
 *
 */
public class GCMReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only these three actions are handled, and any other action is ignored.
		if(action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if(action.equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(intent);
		} else if(action.equals("com.google.android.c2dm.intent.RETRY")) {
			handleRetry();
		}
	}

	/**
	 * Handles a registration result coming from GCM.
	 */
	private void handleRegistration(Context context, Intent intent) {
		String registration = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unregistetered = intent.getStringExtra("unregistered");

		// The extras are checked in order: error, then unregistered, then registration id. Only
		// the first one present is acted on.
		if (error != null) {
			// Registration failed.
			handleRegistrationError(error);
			AppLogger.getInstance().info("GCM: Registration Error: " + error);

			AnswersEvents.logGcmRegistrationResponse(false);
		} else if (unregistetered != null) {
			handleUnregistered();
			AppLogger.getInstance().info("GCM: Unregistered: " + unregistetered);

			AnswersEvents.logGcmRegistrationResponse(false);
		} else if (registration != null)  {
			// Registration was successful, store the registration ID
			storeRegistrationId(registration);
			AppLogger.getInstance().info("GCM: Registered");
		}
		// This runs after every registration broadcast, whether it succeeded or failed.
		GcmRegistrar.getInstance().cancelRegistration();

	}

	/**
	 * Stores the registration ID and a time for when the registration was made.
	 * @param registration - a <code>String</code> representing the registration ID given by GCM, treated as an opaque value by this class.
	 */
	private void storeRegistrationId(String registration) {

		// The time and app version are stored with the id, so the registration can later be tied
		// to when and under which version it was made.
		Preferences.Gcm.setRegistrationTime(System.currentTimeMillis());
		Preferences.Gcm.setRegisteredAppVersion(Preferences.Gcm.getAppVersion());
		Preferences.Gcm.setRegistrationId(registration);
		TFService tfService = TFService.getTFInstance();
		// A logged-in user's profile is updated and synced. Otherwise the update stays local.
		if (tfService.isLogged()) {
            tfService.updateProfileAndSync(true);
        }
        else {
			tfService.updateProfileLocally();
        }

		AnswersEvents.logGcmRegistrationResponse(true);
		// Listeners are notified only after the new id has been stored.
		EventBus.getInstance().sendEvent(1060);
	}

	/**
	 * Marks the registration as unregistered.
	 */
	private void handleUnregistered() {
		Preferences.Gcm.setRegistrationStatus("Unregistered");
	}

	/**
	 * Handles the registration errors based on their type.
	 * @param errorId - a <code>String</code> description for this error.
	 */
	private void handleRegistrationError(String errorId) {
		// Only AUTHENTICATION_FAILED changes stored state. The other errors are logged and nothing
		// else happens.
		if(errorId.equals("SERVICE_NOT_AVAILABLE")) {
			// The server is busy.
		} else if(errorId.equals("ACCOUNT_MISSING")) {
			// There is no Google account on the phone.
		} else if(errorId.equals("AUTHENTICATION_FAILED")) {
			Preferences.Gcm.setAuthenticationFailed(true);
		}
	}

	/**
	 * Handles a GCM message (not registration related).
	 * @param intent - the received intent, whose extras are posted as a message.
	 */
	private void handleMessage(Intent intent) {
		AppLogger.getInstance().info("GCM: Message Received!");
		Bundle bundle = intent.getExtras();
		// A message without extras is logged but never posted.
		if (bundle != null) {
			Message message = new Message();
			message.what = 1040;
			message.obj = bundle;
			EventBus.getInstance().post(message);
		}
	}

	/**
	 * Requests the registration again.
	 */
	private void handleRetry() {
		GcmRegistrar.getInstance().requestRegistration("Handle Retry");
	}

}
