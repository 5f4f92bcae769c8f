/*
 * An activity that shows a list of ad-library test settings and edits them. onCreate copies the
 * current values from the AdSettings singleton into fields and builds the network choices, and
 * OptionsAdapter draws each row from those fields by position. onItemClick, using the same
 * positions, toggles a pending flag or opens a dialog. Save writes the pending fields back, asks
 * AdlibManager to reconnect, and closes the screen. Some rows write to AdSettings at once rather
 * than waiting for Save: native ads, device ids, IP, location and country.
 */
package com.galvidex.adlib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvidex.adlib.ui.AdView;
import app.core.AdType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.core.AdLogger;
import app.core.AdlibManager;
import app.core.AdSettings;
import app.core.DeviceIdChoiceListener;
import app.core.DeviceLookupTask;
import app.core.IntInputClickListener;
import app.core.PreferenceKey;
import app.core.RegionInfo;
import app.core.NetworkChoiceListener;
import app.core.RandomIdGenerator;
import app.core.ResourceIds;

public class AdsSupportScreen extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Row order comes from the string array given to this adapter; getView and onItemClick both
	 * switch on raw positions, so the array and both switches must change together.
	 */
	private OptionsAdapter mOptionsAdapter;
	/**
	 * Built once in onCreate: "none" comes first, then each network from the ad policy;
	 * mSelectedNetwork indexes into this array.
	 */
	private String[] mNetworkNames;
	/**
	 * Pending refresh period in milliseconds; the row shows it in whole minutes, and it is saved
	 * only when the save button is pressed.
	 */
	private long mRefreshPeriod;
	/**
	 * Pending flags loaded in onCreate and flipped by rows 0 and 9; they reach AdSettings only on
	 * save.
	 */
	private boolean mInlineEnabled, mLogsEnabled;
	private int mSelectedNetwork;
	/**
	 * Rows 11, 12 and 13 toggle these three pending per-format flags, which like the others are
	 * saved only on save.
	 */
	private boolean rectEnabled;
	private boolean bannerEnabled;
	private boolean fullScreenEnabled;


	/**
	 * Makes the network at the index the pending choice, for the network picker's listener, and
	 * returns its name.
	 */
	public static String selectNetwork(AdsSupportScreen inst, int which) {
		// The index must be valid for mNetworkNames; the choice is pending until the save button
		// writes the name to AdSettings.
		inst.mSelectedNetwork = which;
		return inst.mNetworkNames[which];
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds.LayoutIds.ads_test_mode);

		// Only the adapter is built here; it is attached at the end of onCreate, after the fields
		// getView reads have been loaded.
		mOptionsAdapter = new OptionsAdapter(getResources().getStringArray(ResourceIds.ArrayIds.ad_test_suport_options));

		ListView list = (ListView) findViewById(ResourceIds.ViewIds.my_list);
		Button saveButton = (Button) findViewById(ResourceIds.ViewIds.bt_save);


		// FIND ADS NETWORK SUPPORTED
		Set<String> keys;

		List<String> keysTemp = new ArrayList<String>();
		// "none" goes in first, so index 0 always exists and serves as the fallback choice below.
		keysTemp.add("none");

		ArrayList<Set<String>> keysList = new ArrayList<Set<String>>();
		// Network keys are gathered for four ad formats: banner, rect, full screen and native.
		keysList.add(AdlibManager.getInstance().getAdPolicy().networksFor(PreferenceKey.BANNER));
		keysList.add(AdlibManager.getInstance().getAdPolicy().networksFor(PreferenceKey.RECT));
		keysList.add(AdlibManager.getInstance().getAdPolicy().networksFor(PreferenceKey.FULL_SCREEN));
		keysList.add(AdlibManager.getInstance().getAdPolicy().networksFor(PreferenceKey.NATIVE_AD));

		Iterator<Set<String>> iterator = keysList.iterator();
		while (iterator.hasNext()) {
			keys = iterator.next();
			Iterator<String> iteratorKeys = keys.iterator();
			while (iteratorKeys.hasNext()) {
				String key = iteratorKeys.next();
				// Checking the list before adding drops duplicates and keeps first-seen order. A
				// network listed for both banner and rect appears once, at its banner position.
				if (!keysTemp.contains(key))
					keysTemp.add(key);

			}


		}

		// These two keys are taken out after the union, so they are never offered even when a
		// format lists them.
		keysTemp.remove("inline");
		keysTemp.remove("pinger");


		// If the saved network is not among the choices, indexOf gives -1 and the selection falls
		// back to 0, which is "none".
		mSelectedNetwork = keysTemp.indexOf(AdSettings.getInstance().getNetwork());
		mSelectedNetwork= mSelectedNetwork == -1 ? 0 : mSelectedNetwork;

		mNetworkNames = new String[keysTemp.size()];
		mNetworkNames = keysTemp.toArray(mNetworkNames);

		mRefreshPeriod = AdSettings.getInstance().getRefreshPeriod();
		mInlineEnabled = AdSettings.getInstance().isInlineEnabled();
		mLogsEnabled = AdSettings.getInstance().isLogsEnabled();

		rectEnabled = AdSettings.getInstance().isRectEnabled();
		bannerEnabled = AdSettings.getInstance().isBannerEnabled();
		fullScreenEnabled = AdSettings.getInstance().isFullScreenEnabled();

		// The version format string is filled with two fixed values.
		String version = String.format(getString(ResourceIds.StringIds.adlib_version_number), "12.7", "5");
		TextView tv = (TextView) findViewById(ResourceIds.ViewIds.version);
		tv.setText(version);

		// Attaching the adapter last means the first getView calls see the loaded fields rather
		// than their defaults.
		list.setAdapter(mOptionsAdapter);

		saveButton.setOnClickListener(this);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// All pending fields are written to AdSettings before the reconnect, so the reconnect sees
		// the new values; finish then closes the screen.
		if (view.getId() == ResourceIds.ViewIds.bt_save) {
			AdSettings.getInstance().setInlineEnabled(mInlineEnabled);
			AdSettings.getInstance().setNetwork(mNetworkNames[mSelectedNetwork]);
			AdSettings.getInstance().setRefreshPeriod(mRefreshPeriod);
			AdSettings.getInstance().setLogsEnabled(mLogsEnabled);
			AdSettings.getInstance().setRectEnabled(rectEnabled);
			AdSettings.getInstance().setBannerEnabled(bannerEnabled);
			AdSettings.getInstance().setFullScreenEnabled(fullScreenEnabled);


			AdlibManager.getInstance().tryConnectAdServer(true);

			AdsSupportScreen.this.finish();
		}
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// Id 1 is the progress dialog that row 10 shows while DeviceLookupTask runs. It cannot be
		// cancelled, so it stays until code dismisses it.
		switch(id) {
			case 1:
				ProgressDialog pdlg = new ProgressDialog(this);
				pdlg.setMessage(getString(ResourceIds.StringIds.loading));
				pdlg.setCancelable(false);
				return pdlg;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		CheckedTextView checkbox;
		// Checkbox rows read the current state from the row's own view, invert it, and store it in
		// the matching pending field. No redraw is needed because the view is updated in place.
		switch (position) {
			case 0:


				checkbox = (CheckedTextView) view.findViewById(ResourceIds.ViewIds.checked_text_view);
				mInlineEnabled = !checkbox.isChecked();
				checkbox.setChecked(mInlineEnabled);
				break;
			case 9:
				checkbox = (CheckedTextView) view.findViewById(ResourceIds.ViewIds.checked_text_view);
				mLogsEnabled = !checkbox.isChecked();
				checkbox.setChecked(mLogsEnabled);
				break;
			case 10:
				// The progress dialog is shown before the task starts, so it is already up when
				// the task begins its work.
				showDialog(1);
				new DeviceLookupTask(this).execute();
				break;
			case 11:
				checkbox = (CheckedTextView) view.findViewById(ResourceIds.ViewIds.checked_text_view);
				rectEnabled = !checkbox.isChecked();
				checkbox.setChecked(rectEnabled);
				break;
			case 12:
				checkbox = (CheckedTextView) view.findViewById(ResourceIds.ViewIds.checked_text_view);
				bannerEnabled = !checkbox.isChecked();
				checkbox.setChecked(bannerEnabled);
				break;
			case 13:
				checkbox = (CheckedTextView) view.findViewById(ResourceIds.ViewIds.checked_text_view);
				fullScreenEnabled = !checkbox.isChecked();
				checkbox.setChecked(fullScreenEnabled);
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Pick a network");
				// The network list opens with the current selection checked; the listener also
				// gets the tapped row view.
				builder.setSingleChoiceItems(mNetworkNames, mSelectedNetwork, new NetworkChoiceListener(this, view));
				AlertDialog networkAlert = builder.create();
				networkAlert.show();
				break;
			case 2:
				RefreshPeriodDialog periodDialog = new RefreshPeriodDialog(this, view);
				periodDialog.show();
				break;
			case 6:
				AlertDialog.Builder randomIdsBuilder = new AlertDialog.Builder(this);
				randomIdsBuilder.setTitle("Random Device Ids");
				// The items come from AdSettings' stored random device ids, and a choice is
				// handled by DeviceIdChoiceListener.
				randomIdsBuilder.setItems(AdSettings.getInstance().getRandomDeviceIds(), new DeviceIdChoiceListener(this));
				AlertDialog deviceIdAlert = randomIdsBuilder.create();
				deviceIdAlert.show();
				break;
			case 7:
				DeviceIdDialog dialog = new DeviceIdDialog(this);
				dialog.show();
				break;
			case 8:
				// This resets immediately, with no confirmation, and does not wait for the save
				// button.
				AdSettings.getInstance().resetDeviceIds();
				break;
			case 3:
				LocationDialog ldialog = new LocationDialog(this, view);
				ldialog.show();
				break;
			case 4:
				IpDialog idialog = new IpDialog(this, view);
				idialog.show();
				break;
			case 5:
				CountryDialog cdialog = new CountryDialog(this, view);
				cdialog.show();
				break;
			case 14:
			case 17:
				// Rows 14 and 17 share one numeric input dialog. The position picks the title and
				// the starting value: the native-ad display-time override for row 17, the history
				// limit for row 14. The position is also passed to IntInputClickListener with the
				// input field.
				AlertDialog.Builder limitDialog = new AlertDialog.Builder(this);
				limitDialog.setTitle(getString(position == 17 ? ResourceIds.StringIds.override_native_ad_display_time :  ResourceIds.StringIds.history_limit_dialog_title));
				final EditText limitInput = new EditText(this);
				limitInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				limitInput.setText(String.valueOf(position == 17 ? AdSettings.getInstance().getOverrideNativeAdDisplayTime() : AdSettings.getInstance().getHistoryLimit()));
				limitDialog.setView(limitInput);
				limitDialog.setPositiveButton(getString(ResourceIds.StringIds.ok), new IntInputClickListener(this, limitInput, position));
				limitDialog.setNegativeButton(getString(ResourceIds.StringIds.cancel), null);
				limitDialog.show();
				break;
			case 15:
				Intent openHistoryPanel = new Intent(this, AdHistoryActivity.class);
				startActivity(openHistoryPanel);
				break;
			case 16:
				checkbox = (CheckedTextView) view.findViewById(ResourceIds.ViewIds.checked_text_view);
				// Unlike the other checkbox rows, this one toggles the view and writes to
				// AdSettings at once, so save is not needed for it.
				checkbox.toggle();
				AdSettings.getInstance().setNativeAdEnabled(checkbox.isChecked());
				AdLogger.getInstance().info("Native ad enabled: " + checkbox.isChecked());
				break;
			default:
				break;
		}
	}

	/**
	 * Edits the refresh period in minutes, or picks the default period. anchorView is the list row
	 * whose info text is rewritten on a successful save.
	 */
	class RefreshPeriodDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

		EditText periodInput;
		Button doneButton;
		CheckBox defaultCheckBox;
		View anchorView;

		public RefreshPeriodDialog(Context context, View anchorView) {
			super(context);
			this.anchorView = anchorView;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(ResourceIds.LayoutIds.refresh_period_dialog);

			defaultCheckBox = (CheckBox)findViewById(ResourceIds.ViewIds.cb_default);
			periodInput = (EditText) findViewById(ResourceIds.ViewIds.edit_text_input);
			doneButton = (Button) findViewById(ResourceIds.ViewIds.bt_done);

			periodInput.setOnEditorActionListener(this);
			periodInput.addTextChangedListener(new PeriodTextWatcher());

			defaultCheckBox.setOnClickListener(this);
			doneButton.setOnClickListener(this);

			// The input starts disabled when the default box starts checked, so only one source of
			// the period is active.
			periodInput.setEnabled(!defaultCheckBox.isChecked());
		}

		class PeriodTextWatcher implements TextWatcher {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				// Done is enabled only for a positive integer. Empty text, "0", or a value too
				// large for an int all disable it; for example "99999999999" makes parseInt throw,
				// which disables the button.
				if (TextUtils.isEmpty(s.toString())) {
					doneButton.setEnabled(false);
				}
				else {
					try {
						doneButton.setEnabled(Integer.parseInt(s.toString()) > 0);
					} catch (NumberFormatException e) {
						doneButton.setEnabled(false);
					}
				}
			}

		}

		private void savePeriod() {
			String timeStr = periodInput.getText().toString();
			TextView periodInfo = (TextView) anchorView.findViewById(ResourceIds.ViewIds.itemInfo);
			// With the default box checked, the typed text is ignored. A default of 300000 ms is
			// shown as 300000 / 60000 = 5 minutes.
			if (defaultCheckBox.isChecked()) {
				mRefreshPeriod = AdSettings.getInstance().getDefaultRefreshPeriod();
				periodInfo.setText(String.format(getString(ResourceIds.StringIds.refresh_period), ""+ (mRefreshPeriod / DateUtils.MINUTE_IN_MILLIS)));
				dismiss();
			}
			else if (TextUtils.isEmpty(timeStr) || Integer.parseInt(timeStr) <= 0) {
				// Invalid input only shows a toast; the dialog stays open so the user can correct
				// it.
				Toast.makeText(getContext(), getString(ResourceIds.StringIds.invalid_refresh_period), Toast.LENGTH_LONG).show();
			}
			else {
				// Only one leading zero is stripped: "05" becomes "5", but "005" becomes "05".
				// This affects only the shown text, since parseInt gives the same number either
				// way.
				if (timeStr.charAt(0) == '0') {
					timeStr = timeStr.substring(1);
				}
				periodInfo.setText(String.format(getString(ResourceIds.StringIds.refresh_period), timeStr));
				// The 60L makes the product a long, so minutes are turned into milliseconds
				// without int overflow; for example 5 gives 5 * 60 * 1000 = 300000.
				mRefreshPeriod = Integer.parseInt(timeStr) * 60L * 1000;
				dismiss();
			}
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == ResourceIds.ViewIds.bt_done) {
				savePeriod();
			}
			else if (v.getId() == ResourceIds.ViewIds.cb_default) {
				// When the default box is checked, Done stays usable whatever the text is;
				// otherwise it follows the same positive-integer rule as the text watcher.
				if (TextUtils.isEmpty(periodInput.getText().toString())) {
					doneButton.setEnabled(defaultCheckBox.isChecked());
				}
				else {
					try {
						doneButton.setEnabled(defaultCheckBox.isChecked()
								|| Integer.parseInt(periodInput.getText().toString()) > 0);
					} catch (NumberFormatException e) {
						doneButton.setEnabled(false);
					}
				}
				// The input is locked while the default is chosen, matching savePeriod, which
				// ignores the text in that case.
				periodInput.setEnabled(!defaultCheckBox.isChecked());
			}
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Saves when the fired action is Done. Returning false leaves the event to
			// default handling.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				savePeriod();
			}
			return false;
		}

	}

	/**
	 * Lets the user type or generate a device id and stores it straight into AdSettings.
	 */
	class DeviceIdDialog extends Dialog implements View.OnClickListener {

		private EditText deviceIdInput;
		private Button generateButton, cancelButton, saveButton;

		public DeviceIdDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(ResourceIds.LayoutIds.random_device_id_dialog);

			deviceIdInput = (EditText) findViewById(ResourceIds.ViewIds.et_device_id);
			generateButton = (Button) findViewById(ResourceIds.ViewIds.bt_generator);
			saveButton = (Button) findViewById(ResourceIds.ViewIds.bt_save);
			cancelButton = (Button) findViewById(ResourceIds.ViewIds.bt_cancel);

			saveButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			generateButton.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ResourceIds.ViewIds.bt_save) {
				String mId = deviceIdInput.getText().toString();
				// The text is saved as typed, with no check, so an empty field is stored as an
				// empty id.
				AdSettings.getInstance().setDeviceId(mId);
				dismiss();

			} else if (id == ResourceIds.ViewIds.bt_cancel) {
				dismiss();
			} else if (id == ResourceIds.ViewIds.bt_generator) {
				// Generating only fills the field; nothing is stored until the save button is
				// pressed.
				String randomId = RandomIdGenerator.generate();
				deviceIdInput.setText(randomId);
			}
		}
	}

	/**
	 * The checked box means IP override is off, so it starts as the inverse of AdSettings'
	 * IP-enabled flag.
	 */
	class IpDialog extends Dialog implements View.OnClickListener {

		private EditText ipInput;
		private Button saveButton, cancelButton;
		private CheckedTextView enabledCheckBox;
		private View anchorView;

		public IpDialog(Context context, View view) {
			super(context);

			anchorView = view;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(ResourceIds.LayoutIds.ip_dialog);

			ipInput = (EditText) findViewById(ResourceIds.ViewIds.et_ip);
			enabledCheckBox = (CheckedTextView) findViewById(ResourceIds.ViewIds.checked_text_view);
			saveButton = (Button) findViewById(ResourceIds.ViewIds.bt_save);
			cancelButton = (Button) findViewById(ResourceIds.ViewIds.bt_cancel);
			enabledCheckBox.setChecked(!AdSettings.getInstance().isIpEnabled());

			saveButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			enabledCheckBox.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ResourceIds.ViewIds.bt_save) {
				String userIp = ipInput.getText().toString();
				TextView ipInfo = (TextView) anchorView.findViewById(ResourceIds.ViewIds.itemInfo);
				// If override is disabled, the typed IP is not stored and the row shows "Disable".
				// Otherwise the raw text is stored, override is enabled, and the row shows that
				// text.
				if (enabledCheckBox.isChecked()) {
					AdSettings.getInstance().setIpEnabled(false);
					ipInfo.setText("Disable");
				} else {
					AdSettings.getInstance().setIp(userIp);
					AdSettings.getInstance().setIpEnabled(true);
					ipInfo.setText(userIp);
				}
				dismiss();

			} else if (id == ResourceIds.ViewIds.bt_cancel) {
				dismiss();
			} else if (id == ResourceIds.ViewIds.checked_text_view) {
				// CheckedTextView does not change state on click by itself, so the click flips it
				// here.
				enabledCheckBox.setChecked(!enabledCheckBox.isChecked());
			}
		}
	}

	/**
	 * Same pattern as IpDialog: the checked box means location override is off, and save either
	 * disables it or stores the two typed strings.
	 */
	class LocationDialog extends Dialog implements View.OnClickListener {

		private EditText latitudeInput, longitudeInput;
		private Button saveButton, cancelButton;
		private CheckedTextView disableCheckBox;
		private View anchorView;

		public LocationDialog(Context context, View view) {
			super(context);

			anchorView = view;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(ResourceIds.LayoutIds.location_dialog);

			latitudeInput = (EditText) findViewById(ResourceIds.ViewIds.et_lat);
			longitudeInput = (EditText) findViewById(ResourceIds.ViewIds.et_long);
			disableCheckBox = (CheckedTextView) findViewById(ResourceIds.ViewIds.checked_text_view);
			saveButton = (Button) findViewById(ResourceIds.ViewIds.bt_save);
			cancelButton = (Button) findViewById(ResourceIds.ViewIds.bt_cancel);
			disableCheckBox.setChecked(!AdSettings.getInstance().isLocationEnabled());

			saveButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			disableCheckBox.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ResourceIds.ViewIds.bt_save) {
				String latitude = latitudeInput.getText().toString();
				String longitude = longitudeInput.getText().toString();
				TextView locationInfo = (TextView) anchorView.findViewById(ResourceIds.ViewIds.itemInfo);
				if (disableCheckBox.isChecked()) {
					AdSettings.getInstance().setLocationEnabled(false);
					locationInfo.setText("Disable");
				} else {
					// Latitude and longitude are passed as the typed strings; the row shows them
					// joined by a comma.
					AdSettings.getInstance().setLocation(latitude, longitude);
					AdSettings.getInstance().setLocationEnabled(true);
					locationInfo.setText(latitude + "," + longitude);
				}
				dismiss();

			} else if (id == ResourceIds.ViewIds.bt_cancel) {
				dismiss();
			} else if (id == ResourceIds.ViewIds.checked_text_view) {
				disableCheckBox.setChecked(!disableCheckBox.isChecked());
			}
		}

	}

	/**
	 * Same pattern for country override, with three codes entered in separate fields.
	 */
	class CountryDialog extends Dialog implements View.OnClickListener {

		private EditText codeIdInput, iso2Input, iso3Input;
		private Button saveButton, cancelButton;
		private CheckedTextView disableCheckBox;
		private View anchorView;

		public CountryDialog(Context context, View view) {
			super(context);

			anchorView = view;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(ResourceIds.LayoutIds.dialog_ad_country);

			codeIdInput = (EditText) findViewById(ResourceIds.ViewIds.et_code_id);
			iso2Input = (EditText) findViewById(ResourceIds.ViewIds.et_code_iso2);
			iso3Input = (EditText) findViewById(ResourceIds.ViewIds.et_code_iso3);
			disableCheckBox = (CheckedTextView) findViewById(ResourceIds.ViewIds.checked_text_view);
			saveButton = (Button) findViewById(ResourceIds.ViewIds.bt_save);
			cancelButton = (Button) findViewById(ResourceIds.ViewIds.bt_cancel);
			disableCheckBox.setChecked(!AdSettings.getInstance().isCountryEnabled());

			saveButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			disableCheckBox.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ResourceIds.ViewIds.bt_save) {
				String codeId = codeIdInput.getText().toString();
				String iso2 = iso2Input.getText().toString();
				String iso3 = iso3Input.getText().toString();
				TextView countryInfo = (TextView) anchorView.findViewById(ResourceIds.ViewIds.itemInfo);
				if (disableCheckBox.isChecked()) {
					AdSettings.getInstance().setCountryOverride(false);
					countryInfo.setText("Disable");
				} else {
					// The three codes are stored as typed and shown in the row as
					// "codeId,iso2,iso3".
					AdSettings.getInstance().setCountryCodes(codeId, iso2, iso3);
					AdSettings.getInstance().setCountryOverride(true);
					countryInfo.setText(codeId + "," + iso2 + "," + iso3);
				}
				dismiss();

			} else if (id == ResourceIds.ViewIds.bt_cancel) {
				dismiss();
			} else if (id == ResourceIds.ViewIds.checked_text_view) {
				disableCheckBox.setChecked(!disableCheckBox.isChecked());
			}
		}

	}

	/**
	 * Draws each settings row by position from the pending fields and from AdSettings.
	 */
	class OptionsAdapter extends BaseAdapter {

		LayoutInflater inflater;
		String[] items;

		public OptionsAdapter(String[] options) {
			items = options;
			inflater = (LayoutInflater) AdsSupportScreen.this.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null options array counts as an empty list rather than throwing.
			return (items == null) ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, so convertView is never reused; each row
			// is rebuilt from the current fields when redrawn.
			View view = inflater.inflate(ResourceIds.LayoutIds.ads_test_mode_list_item, null);
			TextView titleTv = (TextView) view.findViewById(ResourceIds.ViewIds.itemTitle);
			TextView infoTv = (TextView) view.findViewById(ResourceIds.ViewIds.itemInfo);
			CheckedTextView checkedTv = (CheckedTextView) view.findViewById(ResourceIds.ViewIds.checked_text_view);
			String name = items[position];

			switch (position) {
				// Checkbox rows hide the title and info views and show only the checked text, set
				// from the pending field.
				case 0:
					infoTv.setVisibility(View.GONE);
					titleTv.setVisibility(View.GONE);
					checkedTv.setVisibility(View.VISIBLE);
					checkedTv.setText(name);
					checkedTv.setChecked(mInlineEnabled);
					break;
				case 9:
					infoTv.setVisibility(View.GONE);
					titleTv.setVisibility(View.GONE);
					checkedTv.setVisibility(View.VISIBLE);
					checkedTv.setText(name);
					checkedTv.setChecked(mLogsEnabled);
					break;
				case 11:
					infoTv.setVisibility(View.GONE);
					titleTv.setVisibility(View.GONE);
					checkedTv.setVisibility(View.VISIBLE);
					checkedTv.setText(name);
					checkedTv.setChecked(rectEnabled);
					break;
				case 12:
					infoTv.setVisibility(View.GONE);
					titleTv.setVisibility(View.GONE);
					checkedTv.setVisibility(View.VISIBLE);
					checkedTv.setText(name);
					checkedTv.setChecked(bannerEnabled);
					break;
				case 13:
					checkedTv.setVisibility(View.VISIBLE);
					checkedTv.setText(name);
					checkedTv.setChecked(fullScreenEnabled);
					break;
				case 2:
					titleTv.setText(name);
					// The period is stored in milliseconds and shown in whole minutes; dividing by
					// MINUTE_IN_MILLIS truncates, so 90000 ms shows as 1.
					infoTv.setText(String.format(AdsSupportScreen.this.getString(ResourceIds.StringIds.refresh_period), mRefreshPeriod / DateUtils.MINUTE_IN_MILLIS));
					break;
				case 1:
					titleTv.setText(name);
					infoTv.setText(String.format(AdsSupportScreen.this.getString(ResourceIds.StringIds.selected_network), mNetworkNames[mSelectedNetwork]));
					break;
				case 6:
					titleTv.setText(name);
					infoTv.setText("Click to view the list");
					break;
				case 3:
					Location loc = AdSettings.getInstance().getLocation();
					// The coordinates are shown only when location is enabled and a location
					// exists; otherwise the row shows "Disable".
					String latLong = AdSettings.getInstance().isLocationEnabled() && loc != null ? loc.getLatitude() + "," + loc.getLongitude() : "Disable";
					titleTv.setText(name);
					infoTv.setText(latLong);
					break;
				case 4:
					String mIpAddress = AdSettings.getInstance().isIpEnabled() ? AdSettings.getInstance().getIp() : "Disable";
					titleTv.setText(name);
					infoTv.setText(mIpAddress);
					break;
			    case 5:
					RegionInfo locationInfo = AdSettings.getInstance().getCountryInfo();
					// The country row shows three RegionInfo values joined by commas, or "Disable"
					// when country override is off or no info is stored.
					String countryInfo = AdSettings.getInstance().isCountryEnabled() && locationInfo != null ? locationInfo.getVersion() + "," + locationInfo.getCountry() + "," + locationInfo.getCountryCode3() : "Disable";
					titleTv.setText(name);
					infoTv.setText(countryInfo);
					break;
			    case 10:
				    infoTv.setVisibility(View.VISIBLE);
				    checkedTv.setVisibility(View.GONE);
					titleTv.setVisibility(View.VISIBLE);
					titleTv.setText(name);
					// This passes a string resource id, so setText loads that string rather than
					// showing the number.
					infoTv.setText(ResourceIds.StringIds.adlib_logs_setting);
					break;
				case 14:
				case 17:
					titleTv.setText(name);
				    break;
				case 15:
					titleTv.setText(name);
					break;
				// Native ad state is read straight from AdSettings, since row 16 writes it there
				// as soon as it is tapped.
				case 16:
					infoTv.setVisibility(View.GONE);
					titleTv.setVisibility(View.GONE);
					checkedTv.setVisibility(View.VISIBLE);
					checkedTv.setText(name);
					checkedTv.setChecked(AdSettings.getInstance().isNativeAdEnabled());
					break;
				case 7:
					titleTv.setText(name);
					break;
				case 8:
					titleTv.setText(name);
					break;
			}
			return view;
		}

	}



}
