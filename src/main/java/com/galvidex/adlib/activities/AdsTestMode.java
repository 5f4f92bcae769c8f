/*
 * Builds a screen for editing ad test options and saving them to the AdsTestSettings singleton. At
 * creation the activity copies the network choice, the refresh period and three toggle flags into
 * fields. The list adapter draws each row from those fields and from the settings, and a row click
 * either flips a flag or opens a dialog. The network, period and toggles stay in the fields until
 * the save button writes them back and marks the app context's settings as changed. The location,
 * IP, country and device id dialogs instead write to the settings as soon as their own save is
 * pressed, and they rewrite the clicked row's info text directly. Row positions are shared by the
 * adapter's getView and by onItemClick, so both switch statements must follow the order of the
 * options string array.
 */
package com.galvidex.adlib.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.galvidex.common.activities.base.ListenerActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.R;
import unnamed.NetworkChoiceListener;
import unnamed.AppContext;
import unnamed.CountryInfo;
import unnamed.RandomDeviceIdListener;
import unnamed.AdsTestSettings;
import unnamed.DeviceIds;

public class AdsTestMode extends ListenerActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * These fields are working copies of settings. They are loaded in onCreate and written back
     * only when the save button is clicked, so changes made to them are not stored anywhere else
     * by this class.
     */
    private boolean randomDeviceIdEnabled;
    private TestModeAdapter adapter;
    /**
     * Index into networkNames, where 0 is the "none" entry. It can also be changed from outside
     * the instance through setSelectedNetwork.
     */
    private int selectedNetwork;
    private String[] networkNames;
    /**
     * Held in milliseconds. Rows and the dialog divide it by 60000 to show it as minutes.
     */
    private long refreshPeriod;
    private boolean noneEnabled;
    private boolean adsDebugEnabled;

    // Accessors for the selected network index and the network names
    public static int setSelectedNetwork(AdsTestMode activity, int position) {
        activity.selectedNetwork = position;
        return position;
    }

    /**
     * Returns the array itself, not a copy, so callers share it with the adapter.
     */
    public static String[] getNetworkNames(AdsTestMode activity) {
        return activity.networkNames;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ads_test_mode);
        adapter = new TestModeAdapter(getResources().getStringArray(R.array.ad_test_suport_options));

        final ListView list = (ListView) findViewById(R.id.my_list);
        final Button saveButton = (Button) findViewById(R.id.bt_save);

        // "none" goes in first so it always sits at index 0, which is where the fallback below
        // lands. List.remove(Object) does nothing when the named entry is absent, so neither
        // removal can fail.
        final List<String> networksList = new ArrayList<String>();
        networksList.add("none");
        networksList.addAll(AppContext.getInstance().getAdNetworks());
        networksList.remove("inline");
        networksList.remove("pinger");

        // indexOf returns -1 when the stored network is not in the list, for example one of the
        // two removed names or a network no longer reported by getAdNetworks. Mapping -1 to 0
        // starts the index in range for the save and for the adapter.
        selectedNetwork = networksList.indexOf(AdsTestSettings.getInstance().getSelectedNetwork());
        selectedNetwork = (selectedNetwork == -1) ? 0 : selectedNetwork;
        // toArray fills the presized array because it has exactly the list's length, and returns
        // it.
        networkNames = new String[networksList.size()];
        networkNames = networksList.toArray(networkNames);

        // Snapshot of the stored values. From here on, row clicks change only these fields until
        // save.
        refreshPeriod = AdsTestSettings.getInstance().getRefreshPeriod();
        noneEnabled = AdsTestSettings.getInstance().isNoneEnabled();
        adsDebugEnabled = AdsTestSettings.getInstance().isAdsDebugEnabled();
        randomDeviceIdEnabled = AdsTestSettings.getInstance().isRandomDeviceIdEnabled();

        // set version name
        final String format = getString(R.string.adlib_version_number);
        // The format string takes the version name first and the build number second.
        final String version = String.format(format, AppContext.getInstance().getVersionName(), AppContext.getInstance().getBuildNumber());
        ((TextView) findViewById(R.id.version)).setText(version);

        list.setAdapter(adapter);
        saveButton.setOnClickListener(this);
        // Clicks on rows are dispatched by position to onItemClick.
        list.setOnItemClickListener(this);
    }

    /**
     * These ListenerActivity hooks configure the screen so it needs no login, shows no progress
     * dialog and has nothing to reload in refreshContent.
     */
    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected Dialog createProgressDialog() {
        return null;
    }

    @Override
    protected boolean shouldShowProgressDialog() {
        return false;
    }

    @Override
    protected void refreshContent() {}

    /**
     * Writes every working copy back to the settings, sets the settings-changed flag on the app
     * context, and only then closes the activity.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.bt_save) {

            AdsTestSettings.getInstance().setNoneEnabled(noneEnabled);

            // The network is stored by name rather than index, so the next onCreate resolves it
            // again with indexOf even if the network list order changes.
            AdsTestSettings.getInstance().setSelectedNetwork(networkNames[selectedNetwork]);

            AdsTestSettings.getInstance().setRefreshPeriod(refreshPeriod);

            AdsTestSettings.getInstance().setAdsDebugEnabled(adsDebugEnabled);
            AdsTestSettings.getInstance().setRandomDeviceIdEnabled(randomDeviceIdEnabled);

            AppContext.getInstance().setSettingsChanged(true);

            finish();
        }
    }

    /**
     * Positions match the cases in getView and the order of the options array. A position outside
     * 0 to 10 does nothing.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // The toggle reads the row's current checked state rather than the field, inverts
                // it, and writes it to both, keeping the row and the field equal. For example,
                // clicking an unchecked row sets noneEnabled to true and checks the row.
                final CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.checked_text_view);

                noneEnabled = !checkedTextView.isChecked();
                checkedTextView.setChecked(noneEnabled);
                break;

            case 1:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Pick a network");
                // The picker opens with the current index preselected, and its listener receives
                // the clicked row view.
                builder.setSingleChoiceItems(networkNames, selectedNetwork, new NetworkChoiceListener(this, view));
                builder.create().show();
                break;

            case 2:
                // Dialogs get the clicked row view so their save can rewrite that row's itemInfo
                // text without redrawing the list.
                new RefreshPeriodDialog(this, view).show();
                break;

            case 3:
                new LocationDialog(this, view).show();
                break;

            case 4:
                new IpDialog(this, view).show();
                break;

            case 5:
                new CountryDialog(this, view).show();
                break;

            case 6:
                final AlertDialog.Builder randomListBuilder = new AlertDialog.Builder(this);
                randomListBuilder.setTitle("Random Device Ids");
                // Lists the stored device ids; tapping one is handled by RandomDeviceIdListener.
                randomListBuilder.setItems(AdsTestSettings.getInstance().getRandomDeviceIds(), new RandomDeviceIdListener(this));
                randomListBuilder.create().show();
                break;

            case 7:
                new RandomDeviceIdDialog(this).show();
                break;

            case 8:
                 // Clears the stored ids at once through the settings rather than waiting for the
                 // save button.
                 AdsTestSettings.getInstance().clearRandomDeviceIds();
                break;

            case 9:
                // Same toggle pattern as position 0, applied to the ads debug flag.
                final CheckedTextView adsDebugToggle = (CheckedTextView) view.findViewById(R.id.checked_text_view);
                adsDebugEnabled = !adsDebugToggle.isChecked();
                adsDebugToggle.setChecked(adsDebugEnabled);
                break;

            case 10:
                final CheckedTextView randomDeviceIdToggle = (CheckedTextView) view.findViewById(R.id.checked_text_view);
                randomDeviceIdEnabled = !randomDeviceIdToggle.isChecked();
                randomDeviceIdToggle.setChecked(randomDeviceIdEnabled);
                break;
        }
    }

    /**
     * Edits a single device id. The generator button fills the input with an id from DeviceIds,
     * and save stores whatever text the input holds.
     */
    class RandomDeviceIdDialog extends Dialog implements View.OnClickListener {
        private EditText deviceIdInput;
        private Button saveButton;
        private Button cancelButton;
        private Button generatorButton;

        public RandomDeviceIdDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.random_device_id_dialog);

            deviceIdInput = (EditText) findViewById(R.id.et_device_id);
            generatorButton = (Button) findViewById(R.id.bt_generator);
            saveButton = (Button) findViewById(R.id.bt_save);
            cancelButton = (Button) findViewById(R.id.bt_cancel);

            saveButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            generatorButton.setOnClickListener(this);
        }

        public void onClick(View view) {
            final int id = view.getId();

            if (id == R.id.bt_save) {
                final String deviceId = deviceIdInput.getText().toString();
                // Stored immediately, even when the input is empty, without going through the
                // activity's save button.
                AdsTestSettings.getInstance().setRandomDeviceId(deviceId);

                dismiss();

            } else if (id == R.id.bt_cancel) {
                dismiss();

            } else if (id == R.id.bt_generator) {
                deviceIdInput.setText(DeviceIds.getInstance().generateDeviceId());
            }
        }
    }

    /**
     * Checking the box means the custom IP is off. The input starts empty because onCreate sets no
     * text in it.
     */
    class IpDialog extends Dialog implements View.OnClickListener {
        private EditText ipInput;
        private CheckedTextView disableCheckBox;
        private Button saveButton;
        private Button cancelButton;
        private View itemView;

        public IpDialog(Context context, View itemView) {
            super(context);
            this.itemView = itemView;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.ip_dialog);

            ipInput = (EditText) findViewById(R.id.et_ip);
            disableCheckBox = (CheckedTextView) findViewById(R.id.checked_text_view);
            saveButton = (Button) findViewById(R.id.bt_save);
            cancelButton = (Button) findViewById(R.id.bt_cancel);

            // The initial check state is the inverse of the stored enabled flag.
            disableCheckBox.setChecked(!AdsTestSettings.getInstance().isCustomIpEnabled());

            saveButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            disableCheckBox.setOnClickListener(this);
        }

        public void onClick(View view) {
            final int id = view.getId();

            if (id == R.id.bt_save) {
                final String ip = ipInput.getText().toString();
                final TextView detail = (TextView) itemView.findViewById(R.id.itemInfo);

                if (disableCheckBox.isChecked()) {
                    AdsTestSettings.getInstance().setCustomIpEnabled(false);
                    detail.setText("Disable");

                } else {
                    AdsTestSettings.getInstance().setCustomIp(ip);
                    AdsTestSettings.getInstance().setCustomIpEnabled(true);

                    detail.setText(ip);
                }

                dismiss();

            } else if (id == R.id.bt_cancel) {
                dismiss();

            } else if (id == R.id.checked_text_view) {
                // The checked state is flipped here by hand on each click, and save reads that
                // state.
                disableCheckBox.setChecked(!disableCheckBox.isChecked());
            }
        }
    }

    /**
     * Works like IpDialog but with two inputs, which are saved as text. The adapter later reads
     * the stored value back as a Location.
     */
    class LocationDialog extends Dialog implements View.OnClickListener {
        private EditText longitudeInput;
        private EditText latitudeInput;
        private CheckedTextView disableCheckBox;
        private Button saveButton;
        private Button cancelButton;
        private View itemView;

        public LocationDialog(Context context, View itemView) {
            super(context);

            this.itemView = itemView;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.location_dialog);

            latitudeInput = (EditText) findViewById(R.id.et_lat);
            longitudeInput = (EditText) findViewById(R.id.et_long);
            disableCheckBox = (CheckedTextView) findViewById(R.id.checked_text_view);
            saveButton = (Button) findViewById(R.id.bt_save);
            cancelButton = (Button) findViewById(R.id.bt_cancel);

            // A checked box means the custom location is off, so it starts as the inverse of the
            // stored flag.
            disableCheckBox.setChecked(!AdsTestSettings.getInstance().isCustomLocationEnabled());

            saveButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            disableCheckBox.setOnClickListener(this);
        }

        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.bt_save) {
                final String latitude = latitudeInput.getText().toString();
                final String longitude = longitudeInput.getText().toString();

                final TextView detail = ((TextView) itemView.findViewById(R.id.itemInfo));
                if (disableCheckBox.isChecked()) {
                    AdsTestSettings.getInstance().setCustomLocationEnabled(false);
                    detail.setText("Disable");

                } else {
                    // The values are stored before the flag is enabled, and the row shows them as
                    // "latitude,longitude".
                    AdsTestSettings.getInstance().setCustomLocation(latitude, longitude);
                    AdsTestSettings.getInstance().setCustomLocationEnabled(true);

                    detail.setText(latitude + "," + longitude);
                }

                dismiss();
            } else if (id == R.id.bt_cancel) {
                dismiss();

            } else if (id == R.id.checked_text_view) {
                disableCheckBox.setChecked(!disableCheckBox.isChecked());
            }
        }
    }

    /**
     * Edits a country id plus two ISO code strings. As in the other dialogs, a checked box means
     * the custom country is off.
     */
    class CountryDialog extends Dialog implements View.OnClickListener {
        private EditText codeIdInput;
        private EditText iso2Input;
        private EditText iso3Input;
        private CheckedTextView enabledCheckBox;
        private Button saveButton;
        private Button cancelButton;
        private View itemView;

        public CountryDialog(Context context, View itemView) {
            super(context);

            this.itemView = itemView;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.dialog_ad_country);

            codeIdInput = (EditText) findViewById(R.id.et_code_id);
            iso2Input = (EditText) findViewById(R.id.et_code_iso2);
            iso3Input = (EditText) findViewById(R.id.et_code_iso3);
            enabledCheckBox = (CheckedTextView) findViewById(R.id.checked_text_view);
            saveButton = (Button) findViewById(R.id.bt_save);
            cancelButton = (Button) findViewById(R.id.bt_cancel);

            // The box starts checked when the stored custom country is disabled.
            enabledCheckBox.setChecked(!AdsTestSettings.getInstance().isCustomCountryEnabled());

            saveButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            enabledCheckBox.setOnClickListener(this);
        }

        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.bt_save) {
                final String codeId = codeIdInput.getText().toString();
                final String ISO2 = iso2Input.getText().toString();
                final String ISO3 = iso3Input.getText().toString();

                final TextView detail = ((TextView) itemView.findViewById(R.id.itemInfo));
                if (enabledCheckBox.isChecked()) {
                    AdsTestSettings.getInstance().setCustomCountryEnabled(false);
                    detail.setText("Disable");

                } else {

                    // The three texts are stored as typed, and the row joins them with commas; for
                    // example, inputs 7, AB and ABC show as "7,AB,ABC".
                    AdsTestSettings.getInstance().setCustomCountry(codeId, ISO2, ISO3);
                    AdsTestSettings.getInstance().setCustomCountryEnabled(true);

                    detail.setText(codeId + "," + ISO2 + "," + ISO3);
                }

                dismiss();
            } else if (id == R.id.bt_cancel) {
                dismiss();

            } else if (id == R.id.checked_text_view) {
                enabledCheckBox.setChecked(!enabledCheckBox.isChecked());
            }
        }
    }

    /**
     * Supplies one list row per options string, and reports zero rows when the array is null.
     */
    class TestModeAdapter extends BaseAdapter {
        String[] items;
        LayoutInflater inflater;

        public TestModeAdapter(String[] items) {
            this.items = items;
            // The inflater comes from the enclosing activity's system services.
            inflater = (LayoutInflater) AdsTestMode.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return items == null ? 0 : items.length;
        }

        public Object getItem(int position) {
            return items[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so views that one position hides never carry
            // over to another position.
            View row = inflater.inflate(R.layout.ads_test_mode_list_item, null);

            TextView itemTitle = (TextView) row.findViewById(R.id.itemTitle);
            TextView itemInfo = (TextView) row.findViewById(R.id.itemInfo);
            CheckedTextView testModeCheck = (CheckedTextView) row.findViewById(R.id.checked_text_view);
            final String itemText = items[position];

            // Positions 0, 9 and 10 hide the title and info and show the checkbox bound to a flag.
            // The other positions leave the checkbox as the layout defines it.
            switch (position) {
                case 0:
                    itemInfo.setVisibility(View.GONE);
                    itemTitle.setVisibility(View.GONE);
                    testModeCheck.setVisibility(View.VISIBLE);
                    testModeCheck.setText(itemText);
                    testModeCheck.setChecked(noneEnabled);
                    break;

                case 1:
                    // Shows the name at the working index through the static accessor, so the row
                    // reflects unsaved picks.
                    itemInfo.setText(String.format(getString(R.string.selected_network),
                            AdsTestMode.getNetworkNames(AdsTestMode.this)[selectedNetwork]));
                    itemTitle.setText(itemText);
                    break;

                case 2:
                    // Converts milliseconds to whole minutes. For example, 300000 / 60000 shows 5,
                    // and the long division truncates, so 90000 shows 1.
                    itemInfo.setText(String.format(getString(R.string.refresh_period),
                            Long.valueOf(refreshPeriod / (60L * 1000L))));
                    itemTitle.setText(itemText);
                    break;

                case 3:
                    itemTitle.setText(itemText);

                    final Location location = AdsTestSettings.getInstance().getCustomLocation();
                    final String locationDetail;
                    // Shows "Disable" when the flag is off or no location is stored.
                    if (AdsTestSettings.getInstance().isCustomLocationEnabled() && location != null) {
                        locationDetail = location.getLatitude() + "," + location.getLongitude();
                    } else {
                        locationDetail = "Disable";
                    }
                    itemInfo.setText(locationDetail);
                    break;

                case 4:
                    final String ipDetail;
                    // The stored IP text is shown only while the custom IP flag is on.
                    if (AdsTestSettings.getInstance().isCustomIpEnabled()) {
                        ipDetail = AdsTestSettings.getInstance().getCustomIp();
                    } else {
                        ipDetail = "Disable";
                    }

                    itemTitle.setText(itemText);
                    itemInfo.setText(ipDetail);
                    break;

                case 5:
                    final CountryInfo countryInfo = AdsTestSettings.getInstance().getCustomCountry();
                    final String countryDetail;
                    // Shows "Disable" when the flag is off or no country is stored; otherwise it
                    // shows the three stored values joined by commas.
                    if (AdsTestSettings.getInstance().isCustomCountryEnabled() && countryInfo != null) {
                        countryDetail = countryInfo.getCodeId() + "," + countryInfo.getIso2() + "," + countryInfo.getIso3();
                    } else {
                        countryDetail = "Disable";
                    }

                    itemTitle.setText(itemText);
                    itemInfo.setText(countryDetail);
                    break;

                case 6:
                    itemTitle.setText(itemText);
                    // This row only opens the id list, so its info is fixed text.
                    itemInfo.setText("Click to view the list");
                    break;

                case 7:
                    itemTitle.setText(itemText);
                    break;

                case 8:
                    itemTitle.setText(itemText);
                    break;

                case 9:
                    itemInfo.setVisibility(View.GONE);
                    itemTitle.setVisibility(View.GONE);
                    testModeCheck.setVisibility(View.VISIBLE);
                    testModeCheck.setText(itemText);
                    testModeCheck.setChecked(adsDebugEnabled);
                    break;

                case 10:
                    itemInfo.setVisibility(View.GONE);
                    itemTitle.setVisibility(View.GONE);
                    testModeCheck.setVisibility(View.VISIBLE);
                    testModeCheck.setText(itemText);
                    testModeCheck.setChecked(randomDeviceIdEnabled);
                    break;
            }

            return row;
        }
    }

    /**
     * Edits the activity's refreshPeriod field, not the settings, so the value is kept only if the
     * activity's save button is pressed later. The done button and the keyboard's Done action both
     * go through applyPeriod. The text watcher and the default checkbox handler enable the done
     * button only for a usable entry.
     */
    class RefreshPeriodDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

        View itemView;
        CheckBox defaultCheckBox;
        EditText periodInput;
        Button doneButton;

        public RefreshPeriodDialog(Context context, View itemView) {
            super(context);

            this.itemView = itemView;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to run before setContentView adds content, which is why it
            // sits between the two calls.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.refresh_period_dialog);

            defaultCheckBox = (CheckBox) findViewById(R.id.cb_default);
            periodInput = (EditText) findViewById(R.id.edit_text_input);
            doneButton = (Button) findViewById(R.id.bt_done);


            periodInput.setOnEditorActionListener(this);
            periodInput.addTextChangedListener(new PeriodTextWatcher());

            defaultCheckBox.setOnClickListener(this);
            doneButton.setOnClickListener(this);

            // The input is locked while the default box is checked, matching the checkbox's
            // initial state from the layout.
            periodInput.setEnabled(!defaultCheckBox.isChecked());
        }


        /**
         * Has three outcomes: the default period, a rejection that keeps the dialog open, or a
         * typed period in minutes. It dismisses the dialog only in the first and last cases.
         */
        private void applyPeriod() {
            final String period = periodInput.getText().toString();
            final TextView itemDetail = (TextView) itemView.findViewById(R.id.itemInfo);

            if (defaultCheckBox.isChecked()) {
                // Takes the default from the settings and shows it in minutes; for example, 600000
                // shows "10".
                refreshPeriod = AdsTestSettings.getInstance().getDefaultRefreshPeriod();

                itemDetail.setText(String.format(getString(R.string.refresh_period), "" + refreshPeriod / (1000 * 60)));
                dismiss();

            } else if (TextUtils.isEmpty(period) || Integer.parseInt(period) <= 0) {
                // Shown for empty input or a value of zero or less; the dialog stays open so the
                // user can correct it.
                Toast.makeText(getContext(), getString(R.string.invalid_refresh_period), Toast.LENGTH_LONG).show();

            } else {
                String parsedTime = period;

                // The text is known to be non-empty here, so charAt(0) is in range. Only one
                // leading zero is removed: "05" shows as "5", and "007" shows as "07", which still
                // parses as 7.
                if (parsedTime.charAt(0) == '0') {
                    parsedTime = parsedTime.substring(1);
                }

                itemDetail.setText(String.format(getString(R.string.refresh_period), parsedTime));
                // The 60L factor makes the multiplication long, so large minute counts do not
                // overflow int; for example, 5 minutes becomes 300000 ms.
                refreshPeriod = (Integer.parseInt(parsedTime) * 60L * 1000L);
                dismiss();
            }
        }

        public void onClick(View view) {
            final int id = view.getId();

            if (id == R.id.bt_done) {
                applyPeriod();

            } else if (id == R.id.cb_default) {

                // Recomputes the done button after the default box changes. It is enabled when the
                // box is checked or the input parses as a positive int, and a parse failure
                // disables it.
                if (TextUtils.isEmpty(periodInput.getText().toString())) {
                    doneButton.setEnabled(defaultCheckBox.isChecked());
                } else {
                    try {
                        doneButton.setEnabled(defaultCheckBox.isChecked() || Integer.parseInt(periodInput.getText().toString()) > 0);
                    } catch (NumberFormatException e) {
                        doneButton.setEnabled(false);
                    }
                }
                // The input accepts typing only while the default box is unchecked.
                periodInput.setEnabled(!defaultCheckBox.isChecked());
            }
        }

        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Applies the period when the fired action is Done.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                applyPeriod();
            }

            // Returning false lets the editor carry on with its default handling of the action.
            return false;
        }


        class PeriodTextWatcher implements TextWatcher {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            /**
             * Empty text, a parse failure (non-digits or beyond int range) and "0" all disable the
             * done button; for example, "12" enables it.
             */
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    doneButton.setEnabled(false);
                } else {
                    try {
                        doneButton.setEnabled(Integer.parseInt(s.toString()) > 0);
                    } catch (NumberFormatException e) {
                        doneButton.setEnabled(false);
                    }
                }
            }
        }
    }
}
