/*
 * Shows one call setting, "always show call quality", as a checkbox stored in Preferences.Voice.
 * onResume loads the saved value into the box. Any change to the box is written straight back, and
 * tapping the surrounding row toggles the box. The logged-in check is turned off for this screen.
 */
package com.galvidex.textfree.call.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

/**
 * Call settings screen.
 */
public class CallSettings extends TFActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private CheckBox alwaysShowQualityBox;

	/**
	 * The whole row is clickable, so a tap outside the box toggles it too.
	 */
	private LinearLayout layoutAlwaysShowQuality;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_settings_screen);
		bindViews();
		setupListeners();
	}

	@Override
	protected void configureActionBar(){
		super.configureActionBar();
		getSupportActionBar().setTitle(getString(R.string.call_settings));
	}

	/**
	 * Binds the views used throughout the class.
	 */
	private void bindViews() {
		alwaysShowQualityBox = (CheckBox) findViewById(R.id.checkbox_always_show_call_quality);
		layoutAlwaysShowQuality = (LinearLayout) findViewById(R.id.layout_always_show_call_quality);
	}

    /**
     * The logged-in state is not checked on this screen.
     */
	@Override
    public void checkLoggedState() {
    }

	/**
	 * Sets up the listeners for the views.
	 */
	private void setupListeners() {
		alwaysShowQualityBox.setOnCheckedChangeListener(this);
		layoutAlwaysShowQuality.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When this changes the box's state, onCheckedChanged fires and writes the same value
		// back.
		alwaysShowQualityBox.setChecked(Preferences.Voice.isAlwaysShowCallQuality());
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.layout_always_show_call_quality:
			// Toggling fires onCheckedChanged, which persists the new value. No separate save is
			// needed.
			alwaysShowQualityBox.toggle();
			break;
		default:
		}
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		// This reads the box rather than isChecked. Both hold the same value, so the stored
		// preference matches the box.
		Preferences.Voice.setAlwaysShowCallQuality(alwaysShowQualityBox.isChecked());
	}

}
