package com.galvidex.textfree.call.activities;

import android.os.Bundle;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFRegistrationActivity;

/**
 * Sign-up screen: hosts the account creation fragment named in its layout. The fragment does the
 * registration; this screen only holds it.
 */
public class CreateAccount extends TFRegistrationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
	}

	/**
	 * The layout holding the sign-up fragment; by default the username and password form.
	 */
	protected int getLayoutId() {
		return R.layout.create_user_name_account_activity_layout;
	}

	@Override
	public void checkLoggedState() {
		// the account is still being created on this screen
	}
}
