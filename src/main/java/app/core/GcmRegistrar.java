package app.core;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.net.S7;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;

/**
 * Handles push notification registration for GCM.
 */
@S7("one2-android")
public class GcmRegistrar {

	/**
	 * Created on the first getInstance call and shared after that.
	 */
	protected static GcmRegistrar instance;

	/**
	 * True from a sent request until cancelRegistration, and blocks further requests meanwhile.
	 */
	public boolean registering;

	protected GcmRegistrar() {
	}

	/**
	 * Retrieves the instance of this class.
	 *
	 * @return The instance of the {@link GcmRegistrar}.
	 */
	public static GcmRegistrar getInstance() {
		if (instance == null) {
			instance = new GcmRegistrar();
		}
		return instance;
	}

	/**
	 * Place a request using GCM to register for on-net push notifications.
	 * @param entryPoint context from which the request is initiated
	 * @return true if request has been placed successfully or false otherwise.
	 */
	public boolean requestRegistration(final String entryPoint) {
		// No request is made if one is pending, there is no session, the API level is below Froyo,
		// or a registration id is already stored.
		if (registering || AppServices.sessionStore.getSession() == null ||
			Preferences.Device.Info.getApiLevel() < Build.VERSION_CODES.FROYO ||
			!TextUtils.isEmpty(Preferences.Gcm.getRegistrationId())) {
			return false;
		}

		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// "app" carries a PendingIntent identifying this app; "sender" is the sender id from
		// resources.
		intent.putExtra("app", PendingIntent.getBroadcast(PingerApplication.getInstance(), 0, new Intent(), 0));
		intent.putExtra("sender", PingerApplication.getInstance().getString(R.string.gcm_sender_id));

		// Null when no service resolves the intent; nothing is sent then and false is returned.
		Intent wrappedIntent = ServiceHelper.resolveServiceIntent(PingerApplication.getInstance(), intent);
		if (wrappedIntent != null) {
			AppLogger.getInstance().info("GCM: Registration Request Sent");
			PingerApplication.getInstance().startService(wrappedIntent);
			registering = true;
			AnswersEvents.logGcmRegistrationStarted(entryPoint);
		} else {
			registering = false;
			AppLogger.getInstance().info("GCM: Registration Failed - service null.");
		}

		return registering;
	}

	/**
	 * Clears the flag of a registration in progress.
	 */
	public void cancelRegistration() {
		registering = false;
	}

	/**
	 * Attempts to initiate a registration request (viz. {@link #requestRegistration(String)}) when
	 * forced or when the last reminder is older than a week. The request will be made only
	 * if notifications are enabled in device settings.
	 *
	 * @param force reminds immediately
	 */
	public void remindIfNeeded(final boolean force) {
		// 604800000 ms = 7 × 24 × 60 × 60 × 1000, i.e. one week since the last reminder time.
		if (force || Preferences.Gcm.getLastReminderTime() < System.currentTimeMillis() - 604800000L) {

			// reset the user settings before re-asking them
			Preferences.Notifications.setDisabledByUser(false);
			Preferences.Gcm.setRegistrationSource(force ? "Support Screen" : "Missing Notification");

			if (AppServices.notificationChecker.areNotificationsEnabled(TFApplication.getTFApplication().getApplicationContext())) {
				// Uses the same entry-point string that was just stored as the registration
				// source.
				GcmRegistrar.getInstance().requestRegistration(force ? "Support Screen" : "Missing Notification");
			}
		}
	}

	/**
	 * Same as {@link #remindIfNeeded(boolean)} without forcing the reminder.
	 */
	public void remind() {
		remindIfNeeded(false);
	}
}
