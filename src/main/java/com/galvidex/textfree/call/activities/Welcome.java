/*
 * Entry screen offering sign-up and login. It fills two headline texts with the app name, hides
 * the action bar, and logs an analytics event on every start and on each button press. Either
 * button builds its target intent, starts it with clear-top and single-top flags, and finishes
 * this screen. The empty overrides skip the logged-in and expired-number handling inherited from
 * the base activity.
 */
package com.galvidex.textfree.call.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.textfree.call.activities.base.AssignNumber;
import com.galvidex.ppa.ui.PTextView;

import app.core.AnalyticsEvent;
import app.core.FontManager;
import app.core.ImageUtils;
import app.core.NavigationAction;

public class Welcome extends TFActivity implements View.OnClickListener {
	private Button loginButton;
	private Button signUpButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		PTextView appNameWlc = (PTextView) findViewById(R.id.welcome_screen_text_1);
		appNameWlc.setTypeface(FontManager.getInstance().getTypeface(1));
		// The app name fills the format argument of the welcome_to string; the second text does
		// the same with its own string.
		appNameWlc.setText(getString(R.string.welcome_to, getString(R.string.app_name)));

		PTextView appNameHome = (PTextView) findViewById(R.id.welcome_screen_text_2);
		appNameHome.setTypeface(FontManager.getInstance().getDefaultTypeface());
		appNameHome.setText(getString(R.string.textfree_voice_talk_free_planet, getString(R.string.app_name)));

		loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(this);
		signUpButton = (Button) findViewById(R.id.sign_up_button);
		signUpButton.setOnClickListener(this);

		ImageUtils.loadImage(this, findViewById(R.id.iv_welcome));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the event is logged each time the screen becomes visible, not
		// only when it is created.
		AnalyticsEvent.create("Welcome Screen").log();
	}

	@Override
	protected void configureActionBar() {
		getSupportActionBar().hide();
	}

	@Override
	public void checkLoggedState() {
		// no logged-in check on this screen
	}

	@Override
	protected void handleExpiredPhoneNumber(){
		// expired numbers are not handled on this screen
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sign_up_button:
				openAccountScreen(false);
				break;
			case R.id.login_button:
				openAccountScreen(true);
				break;
		}
	}

	private void openAccountScreen(boolean includeLogin) {
		Intent intent;
		if (includeLogin) {
			AnalyticsEvent.create("Welcome Screen").param("Login", "Login").log();
			intent = buildLoginIntent();
		} else {
			AnalyticsEvent.create("Welcome Screen").param("Sign Up!", "SignUp!").log();
			intent = buildAssignNumberIntent();
		}
		// CLEAR_TOP removes activities above an existing instance of the target, and SINGLE_TOP
		// reuses that instance when it is on top; finish() then drops Welcome from the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Sign-up starts by picking a number.
	 */
	protected Intent buildAssignNumberIntent() {
		return new Intent(this, AssignNumber.class);
	}

	/**
	 * Tagged with LOGIN, as the splash screen tags it, so navigation opens the live login screen.
	 */
	protected Intent buildLoginIntent() {
		Intent intent = new Intent(this, Login.class);
		NavigationAction.LOGIN.infest(intent);
		return intent;
	}

	// swallow the search key on this screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for the search key so it is consumed; every other key goes to the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_SEARCH || super.onKeyDown(keyCode, event);
	}
}
