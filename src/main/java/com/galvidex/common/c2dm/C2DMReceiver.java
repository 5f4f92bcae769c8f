/*
 * Routes C2DM broadcasts by action: registration results update stored settings, received messages
 * go to the event bus, and retry does nothing. Settings is reached by reflection through its class
 * name, so its getInstance, setC2DMRegistrationId and warning methods must keep those names and
 * signatures. Any failure during registration handling is rethrown unchecked through sneakyThrow.
 */
package com.galvidex.common.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import java.lang.reflect.InvocationTargetException;

import unnamed.AdSettings;
import app.core.AppLogger;
import unnamed.C2DMController;
import app.core.EventBus;

public class C2DMReceiver extends BroadcastReceiver{

	@Override
	public void onReceive( Context context, Intent intent ){
		// Process the intent
		final String action = intent.getAction();
		if( action.equals("com.google.android.c2dm.intent.REGISTRATION") ){
			handleRegistration( context, intent );
		} else if( action.equals("com.google.android.c2dm.intent.RECEIVE") ){
			handleMessage( intent );
		} else if( action.equals("com.google.android.c2dm.intent.RETRY") ){
			handleRetry();
		} 
	}

	private void handleRegistration( Context context, Intent intent ){
		try {
			final String registrationId = intent.getStringExtra("registration_id");
			final String error = intent.getStringExtra("error");
			final String unregistered = intent.getStringExtra("unregistered");

			// Extras are checked in the order error, unregistered, registration id, and only the
			// first non-null one is acted on; if all three are null, only the controller call
			// below runs.
			if( error != null ){
				handleRegistrationError(error);
				AppLogger.getLogger().info("C2DM: Registration Error: " + error);
			} else if( unregistered != null ){
				handleUnregistered();
				AppLogger.getLogger().info("C2DM: Unregistered: " + unregistered);

			} else if( registrationId != null ){
				storeRegistrationId(registrationId);

				// the warning flag is read but its value is not used
				final Class<?> cls = Class.forName("com.galvidex.common.store.Settings");
				final Object settingsObj = cls.getMethod("getInstance").invoke(null);
				((Boolean) cls.getMethod("showWrongPasswordC2DMAccountWarning").invoke(settingsObj)).booleanValue();

				AppLogger.getLogger().info("C2DM: Registered: " + registrationId);
			}

			// Runs after whichever branch matched, or none, but is skipped if a branch threw.
			C2DMController.getInstance().onRegistrationChanged();

		} catch( Throwable t ){
			throw sneakyThrow( t );
		}
	}

	/**
	 * Writes the id into Settings' persistent preferences, then calls AdSettings.update(true,
	 * false).
	 */
	private void storeRegistrationId( String id ) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		final Class<?> cls = Class.forName("com.galvidex.common.store.Settings");
		final Object settingsObj = cls.getMethod("getInstance").invoke(null);
		cls.getMethod("setC2DMRegistrationId",String.class).invoke(settingsObj, new Object[] { id});

		AdSettings.getInstance().update(true, false );
	}

	private void handleUnregistered(){

	}

	private void handleRegistrationError( String error ) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		// The flag is set only when error is exactly AUTHENTICATION_FAILED, so other codes such as
		// SERVICE_NOT_AVAILABLE or ACCOUNT_MISSING change nothing.
		if( !error.equals("SERVICE_NOT_AVAILABLE") && !error.equals("ACCOUNT_MISSING") && error.equals("AUTHENTICATION_FAILED") ){

			// get the settings class and notify it
			final Class<?> cls = Class.forName("com.galvidex.common.store.Settings");
			final Object settingsObj = cls.getMethod("getInstance").invoke(null);

			cls.getMethod("setShowWrongPasswordC2DMAccountWarning",boolean.class).invoke(settingsObj, new Object[] { true});

		}

	}

	private void handleMessage( Intent intent ){
		AppLogger.getLogger().info("C2DM: Message Received!");

		final Bundle b = intent.getExtras();
		// A message with no extras is logged as received but not posted.
		if( b != null ){
			AppLogger.getLogger().info("C2DM Extras: " + b);

			final Message myMsg = new Message();
			myMsg.what = 1040;
			myMsg.obj = b;
			EventBus.getInstance().post(myMsg);

		}
	}

	private void handleRetry(){

	}

	// rethrows any throwable, checked or not, without wrapping it
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
		// The unchecked cast to the inferred T lets checked exceptions escape without a throws
		// clause; the RuntimeException return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
