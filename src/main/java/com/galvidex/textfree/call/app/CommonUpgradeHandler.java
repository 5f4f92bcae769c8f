/*
 * Runs one-time data migrations when the installed version code changes from oldVer to newVer.
 * Each step is guarded by a version-code constant and runs only when the upgrade crosses it,
 * meaning oldVer is below the constant and newVer is at or above it. Steps run in source order,
 * not sorted by version code. The upgrade is recorded in preferences first and pending user
 * preferences are saved last. Subclasses call onUpgrade through super and reuse the protected
 * constants and revertNotificationPrivacyFlag.
 */
package com.galvidex.textfree.call.app;

import android.content.Context;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;

import java.util.logging.Level;

import app.core.AppConfig;
import app.core.AppLogger;
import app.core.ClearRawContactsTask;
import app.core.ComponentAnnotation;
import app.core.LogCleanupTask;
import app.core.PstnRedirectStateManager;
import app.core.RemoveInvalidThreadsTask;
import app.core.UnknownNumberAddressTypeTask;

/**
 * Upgrade script for common Textfree and PPA.
 */
@ComponentAnnotation
public class CommonUpgradeHandler {
	
	/**
	 * Version-code thresholds for individual steps; the protected ones are also checked by
	 * subclasses.
	 */
	protected static final int TF_VERSION_X_13_VERSION_CODE = 238;
	protected static final int TF_VERSION_X_14_VERSION_CODE = 239;
    protected static final int TF_VERSION_6_3_VERSION_CODE  = 249;
    protected static final int TF_VERSION_6_5_1_VERSION_CODE = 252;

	private static final int TF_VERSION_6_14__2_14_VERSION_CODE = 269;

    protected static final int TF_VERSION_OLD_LOGGING_CODE = 272;

	private static final int TF_REMOVE_EMAIL_VERSION_CODE  = 235;
	   	
	public void onUpgrade(int oldVer, int newVer, Context context) {
		AppLogger.getInstance().info("Upgrading version code: [" + oldVer + " -> " + newVer + "] !!");
		Preferences.upgradePrefs.record("Upgrade");
        // Example: an upgrade from 230 to 240 crosses 235, 238 and 239. So the email-only contact
        // cleanup, the voicemail port and the ringtone defaults run, while the 249, 252, 269 and
        // 272 steps do not.
        if(oldVer < TF_REMOVE_EMAIL_VERSION_CODE && newVer >= TF_REMOVE_EMAIL_VERSION_CODE) {
            AppLogger.getInstance().log(Level.INFO, "Removing contacts with only email address at upgrade from " + oldVer + " to " + newVer);
            AppConfig.addressLabelFormatter.removeEmailOnlyContacts();
        }

        if (oldVer < TF_VERSION_X_13_VERSION_CODE && newVer >= TF_VERSION_X_13_VERSION_CODE) {
			AppLogger.getInstance().info("onUpgrade: Porting the send calls to voicemail flag");

			// Only a set flag is carried over; an unset flag leaves the redirect state untouched.
			if(Preferences.phonePrefs.isCallsToVoicemail()) {
				PstnRedirectStateManager.getInstance().setLocalState(PstnRedirectStateManager.PstnRedirectState.FORWARD_CALLS_TO_VOICEMAIL, true);
			}
		}

		if (oldVer < TF_VERSION_X_14_VERSION_CODE && newVer >= TF_VERSION_X_14_VERSION_CODE) {
			AppConfig.DefaultRingtones.applyDefaults();
		}

        // remove shortcuts
        if(oldVer < TF_VERSION_6_3_VERSION_CODE && newVer >= TF_VERSION_6_3_VERSION_CODE) {
            String type = context.getString(R.string.contact_sync_account_type);
            String name = context.getString(R.string.contact_sync_account_name);
            // The task receives this handler, the context, and the sync account name and type read
            // from string resources.
            AppConfig.ContentValuesHelper.runTask(new ClearRawContactsTask(this, context, name, type),
                "Removing app shortcuts");
        }

        // remove new threads with invalid addresses
        if(oldVer < TF_VERSION_6_5_1_VERSION_CODE && newVer >= TF_VERSION_6_5_1_VERSION_CODE) {
            AppConfig.ContentValuesHelper.runTask(new RemoveInvalidThreadsTask(this),
                "Removing new threads with invalid addresses");
        }

        if(oldVer < TF_VERSION_6_14__2_14_VERSION_CODE && newVer >= TF_VERSION_6_14__2_14_VERSION_CODE) {
            AppConfig.ContentValuesHelper.runTask(new UnknownNumberAddressTypeTask(this),
                "Updating address type for Unknown Number contact address");
        }

        if(oldVer < TF_VERSION_OLD_LOGGING_CODE && newVer >= TF_VERSION_OLD_LOGGING_CODE) {
            AppConfig.ContentValuesHelper.runTask(new LogCleanupTask(this),
                "Removing old log files");
        }

		// Runs after every upgrade, including one that crosses no threshold.
		Preferences.userPrefs.pendingSave.save();
	}

    // Resets the privacy dismissed flag on upgrade when privacy mode is enabled.
    protected void revertNotificationPrivacyFlag() {
        // Clears the dismissed flag only when privacy is enabled; with privacy off nothing
        // changes.
        if (Preferences.userPrefs.notificationPrivacy.isPrivacyEnabled()) {
            Preferences.userPrefs.notificationPrivacy.setPrivacyDismissed(false);
        }
    }
}
