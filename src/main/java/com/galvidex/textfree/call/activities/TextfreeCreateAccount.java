/*
 * Account-creation screen that supplies its own title and layout to CreateAccount, shows a message
 * from ExistingPhoneFinder when the home button is pressed, and sends Back to the
 * number-assignment screen instead of the previous one.
 */
package com.galvidex.textfree.call.activities;

import android.content.Intent;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.AssignNumber;

import app.core.AppConfig;
import app.core.NavigationAction;

public class TextfreeCreateAccount extends CreateAccount {

	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		getSupportActionBar().setTitle(getString(R.string.create_account));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.create_user_email_account_activity_layout;
	}

    protected void homeButtonPressed() {
        super.homeButtonPressed();
        // The message is anchored to the window's content view.
        AppConfig.ExistingPhoneFinder.showMsg(this, getWindow().getDecorView().findViewById(android.R.id.content));
    }

	@Override
	public void onBackPressed() {
		// The creating-account flag is cleared before leaving, and the extra tells AssignNumber it
		// was opened from registration.
		Preferences.General.setCreatingAccount(false);
		Intent intent = new Intent(this, AssignNumber.class);
		NavigationAction.ASSIGN_NUMBER.infest(intent);
		intent.putExtra("started_from_registration", true);
		startActivity(intent);
		finish();
	}
}
