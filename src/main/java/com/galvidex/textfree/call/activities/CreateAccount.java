package com.galvidex.textfree.call.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFRegistrationActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.CreateAccountFragment;
import app.core.EventBus;

/**
 * Sign-up screen: hosts the account creation fragment named in its layout and serves it as its
 * callback: the fragment's dialogs are this screen's managed dialogs, and its delayed messages
 * come back through this screen's handler. showDialog, dismissDialog and handleMessage are the
 * activity's own. The results of the sign-up (1047, 1016), of the reserved number's assignment
 * (2095) and the reservation's expiry and countdown (4031, 4032) reach the fragment through this
 * screen: a success through handleAccountCreated, an error through handleRegistrationError.
 */
public class CreateAccount extends TFRegistrationActivity implements CreateAccountFragment.Callback {

	/**
	 * Ids of the managed dialogs that are up.
	 */
	private final Set<Integer> shownDialogs = new HashSet<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		for (int what : new int[] {1047, 1016, 2095, 4031, 4032}) {
			EventBus.getInstance().register(what, this);
		}
	}

	@Override
	public boolean onSuccessMessage(Message msg) {
		CreateAccountFragment fragment = findAccountFragment();
		if (fragment != null && isAccountMessage(msg)) {
			if (fragment.handleAccountCreated(msg)) {
				return true;
			}
		}
		return super.onSuccessMessage(msg);
	}

	@Override
	public boolean onErrorMessage(Message msg) {
		CreateAccountFragment fragment = findAccountFragment();
		if (fragment != null && isAccountMessage(msg)) {
			if (fragment.handleRegistrationError(msg)) {
				return true;
			}
		}
		return super.onErrorMessage(msg);
	}

	private static boolean isAccountMessage(Message msg) {
		switch (msg.what) {
			case 1047:
			case 1016:
			case 2095:
			case 4031:
			case 4032:
				return true;
			default:
				return false;
		}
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

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		CreateAccountFragment fragment = findAccountFragment();
		Dialog dialog = fragment != null ? fragment.createProgressDialog(id) : null;
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		shownDialogs.add(id);
	}

	@Override
	public void postDelayed(int messageWhat, long delayMillis) {
		sendEmptyMessage(messageWhat, delayMillis);
	}

	@Override
	public boolean isDialogShown(int id) {
		return shownDialogs.contains(id);
	}

	@Override
	public void onDialogDismissed(int dialogId) {
		shownDialogs.remove(dialogId);
	}

	@Override
	public void hideDialog(int id) {
		removeDialog(id);
		shownDialogs.remove(id);
	}

	@Override
	public void onFinished() {
		finish();
	}

	private CreateAccountFragment findAccountFragment() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof CreateAccountFragment) {
					return (CreateAccountFragment) fragment;
				}
			}
		}
		return null;
	}
}
