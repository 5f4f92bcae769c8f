/*
 * Adds Textfree-specific migrations after the common steps from the parent. Unlike the parent's
 * steps, some checks here look only at oldVer, so they run on every upgrade from an older code
 * regardless of newVer. One further check is bounded on both sides of oldVer.
 */
package com.galvidex.textfree.call.app;

import android.content.Context;

import com.galvidex.common.store.Preferences;

import app.core.AppConfig;
import app.core.AppLogger;
import app.core.ComponentAnnotation;
import app.core.SkuManager;

/**
 * Upgrade script for TextFree.
 */
@ComponentAnnotation
public class TextfreeUpgradeHandler extends CommonUpgradeHandler {

    protected static final int PINGER_ANDROID_UPGRADE_VERSION_CODE = 152;
    protected static final int MEXICO_ISSUE_FIX_VERSION_CODE = 171;
    protected static final int GROUP_MEMBERS_ISSUE_UPGRADE_VERSION_CODE = 213;
    protected static final int MATERIAL_DESIGN_RELEASE_VERSION = 200;
	private static final int TF_FIX_FOR_TFA_1082_VERSION_CODE = 234;

	public void onUpgrade(int oldVer, int newVer, Context context) {
		super.onUpgrade(oldVer, newVer, context);

        // Only the TFPA SKU gets the pending-migration flag. The GB-migrated flag is set only when
        // the user is logged in with country code GB.
        if(SkuManager.BuildSku.TFPA == SkuManager.getInstance().getSku()) {
            if(oldVer < PINGER_ANDROID_UPGRADE_VERSION_CODE) {
                /* Indicates that Migration is Pending */
                Preferences.appPrefs.setMigrationPending(true);

                if(TFService.getTFInstance().isLogged() && "GB".equals(Preferences.userPrefs.countryPrefs.getCountryCode())) {
                    Preferences.appPrefs.setGbMigrated(true);
                }
            }
        }
        
        if(oldVer < MEXICO_ISSUE_FIX_VERSION_CODE) {
        	Preferences.userPrefs.legacyFlags.setLegacyFlag(true);
        }

        if(oldVer < MATERIAL_DESIGN_RELEASE_VERSION && newVer >= MATERIAL_DESIGN_RELEASE_VERSION) {
            AppLogger.getInstance().info("Upgrading from 3.x to 5.x");

            if(!TFService.getTFInstance().getProfile().isNotificationsEnabled()) {
                Preferences.userPrefs.notificationPrivacy.setPrivacyEnabled(true);
                Preferences.userPrefs.notificationPrivacy.setPrivacyMigrated(true);
                AppLogger.getInstance().info("Copying the notification setting from 3.x");
            }

            // to keep owner id after upgrading from 3.x
            Preferences.userPrefs.ownerPrefs.setOwnerId(TFService.getTFInstance().getProfile().getUserId());
        }

        // This check uses <= and >, so an upgrade from 213 to 214 runs it while one from 212 to
        // 213 does not.
        if((oldVer <= GROUP_MEMBERS_ISSUE_UPGRADE_VERSION_CODE) &&  (newVer > GROUP_MEMBERS_ISSUE_UPGRADE_VERSION_CODE)) {
            AppConfig.upgradeConfig.apply();
        }

		// Runs only when oldVer is 234 through 237 and newVer reaches 238. For example, 236 -> 240
		// resets the dismissed flag if privacy is enabled, while 233 -> 240 does not.
		if (oldVer >= TF_FIX_FOR_TFA_1082_VERSION_CODE && oldVer < TF_VERSION_X_13_VERSION_CODE && newVer >= TF_VERSION_X_13_VERSION_CODE) {
            revertNotificationPrivacyFlag();
		}
	}
}
