package com.galvidex.ppa.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import common.Settings;

/**
 * Holds the "always show call quality" option, which makes every call end with a pending quality
 * survey.
 */
public class CallSettings extends TFActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private CheckBox alwaysShowQualityCheckBox;
	private LinearLayout alwaysShowQualityLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.call_settings_screen);

		bindViews();
		setListeners();
	}

	@Override
	protected void configureActionBar() {
		super.configureActionBar();

		getSupportActionBar().setTitle(getString(R.string.call_settings));
	}

	private void bindViews() {
		alwaysShowQualityCheckBox = (CheckBox) findViewById(R.id.checkbox_always_show_call_quality);
		alwaysShowQualityLayout = (LinearLayout) findViewById(R.id.layout_always_show_call_quality);
	}

	@Override
	public void checkLoggedState() {
		// no login check on this screen
	}

	private void setListeners() {
		alwaysShowQualityCheckBox.setOnCheckedChangeListener(this);
		// Tapping the whole row toggles the box, which fires onCheckedChanged and saves the value.
		alwaysShowQualityLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from Settings on each resume. If the value differs, the change listener writes
		// the same value back.
		alwaysShowQualityCheckBox.setChecked(Settings.getInstance().isAlwaysShowQuality());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_always_show_call_quality:
				alwaysShowQualityCheckBox.toggle();
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The box state equals isChecked here.
		Settings.getInstance().setAlwaysShowQuality(alwaysShowQualityCheckBox.isChecked());
	}
}
