/*
 * Builds the support menu, a list of tools that is short or full depending on the userType extra,
 * and shows version, build code and push-messaging state at the bottom. A row tap is routed by its
 * position to a screen, a task or a toast, so the order of items added in onCreate must match the
 * index constants. The screen also serves as the listener for the performance-test dialog's
 * generate button and for the load it starts, showing a loading dialog until onLoadComplete hides
 * it.
 */
package com.galvidex.textfree.call.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvidex.adlib.activities.AdsSupportScreen;
import com.galvidex.background.activities.RestrictionWSActivity;
import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.net.Platform;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.voice.ui.PTAPIPreferenceActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import app.core.AppConfig;
import app.core.AppLogger;
import app.core.AppSingletons;
import app.core.DialogHelper;
import app.core.ExportLogsTask;
import app.core.FinishRunnable;
import app.core.NavigationAction;
import app.core.VersionClickListener;

@Platform(value = "android")
public class Support extends TFActivity implements AdapterView.OnItemClickListener,
        DialogHelper.PerformanceTestDialog.GenerateClickListener, AppConfig.Loader.LoadListener {

    /**
     * Intent extra read in onCreate; only the value 1 unlocks the full menu, and any other value,
     * including the default 0, leaves just the logs row.
     */
    public static final String KEY_USERTYPE = "userType";

    private static final String TAG_PERFORMANCE_DIALOG = "performanceTestDialog";
    /**
     * Dialog id shared by showDialog in the logs branch and onCreateDialog.
     */
    public static final int PD_LOADING = 1;

    /**
     * Each index is a row position in the full list built in onCreate; position 8, the
     * subscriptions row, has no constant and falls to the default branch, so tapping it does
     * nothing.
     */
    private static final int OPTIONS_INDEX_LOGS = 0;
    private static final int OPTIONS_INDEX_SERVERS = 1;
    private static final int OPTIONS_INDEX_ADS_TEST_MODE = 2;
    private static final int OPTIONS_INDEX_GCM_INFORMATION = 3;
    private static final int OPTIONS_INDEX_PTAPI_PREFERENCES = 4;
    private static final int OPTIONS_CALL_SETTINGS = 5;
    private static final int OPTIONS_DB_HELPER = 6;
    private static final int OPTIONS_BACKGROUND_RESTRICTOR = 7;
    private static final int OPTIONS_EXTRA = 9;
    private static final int OPTIONS_DEV = 10;
    private static final int OPTIONS_DUMP_PREFS = 12;
    private static final int OPTIONS_PERFORMANCE_TEST = 11;
    private static final int OPTIONS_ENABLE_LEAK_CANARY = 13;
    private static final int OPTIONS_CACHES = 14;
    private static final int OPTIONS_FFMPEG = 15;

    private SupportOptionsAdapter adapter;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.support);
        Intent intent = getIntent();
        // A missing extra gives 0, which shows only the logs option.
        int userType = intent.getIntExtra(KEY_USERTYPE, 0);
        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.logs_title));
        if (userType == 1) {
            items.add(getString(R.string.servers_title));
            items.add(getString(R.string.title_ads_test_mode));
            items.add(getString(R.string.gcm_information));
            items.add(getString(R.string.title_ptapi_preferences));
            items.add(getString(R.string.call_settings));
            items.add(getString(R.string.db_helper));
            items.add(getString(R.string.background_restrictions_support));
            items.add(getString(R.string.subscriptions_support));
            items.add(getString(R.string.extra_options));
            items.add(getString(R.string.developer_options));
            items.add(getString(R.string.performance_test));
            items.add(getString(R.string.support_dump_prefs));
            items.add(getString(R.string.support_enable_leak_canary));
            items.add(getString(R.string.support_cache_helper));
            items.add(getString(R.string.support_ffmpeg_helper));
        }
        adapter = new SupportOptionsAdapter(this, items);
        ListView list = (ListView) this.findViewById(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        //version number
        TextView textView = (TextView) findViewById(R.id.app_version_number);
        // The version text combines the version name and the flavor name through the string
        // resource's format.
        String version = String.format(getString(R.string.app_version_number), TFApplication.getTFApplication().getVersionName(),
                TFApplication.getTFApplication().getFlavorName());

        TextView codeView = (TextView) findViewById(R.id.app_version_code);
        TextView gcmStateView = (TextView) findViewById(R.id.gcm_state);
        codeView.setText(getString(R.string.app_version_code, PingerApplication.getInstance().getVersionCode()));
        gcmStateView.setText(getString(R.string.gcm_state, Preferences.General.isGcmEnabled() ?
                getString(R.string.enabled) : getString(R.string.disabled)));
        AppLogger.getInstance().log(Level.INFO, getString(R.string.app_version) + version);

        textView.setText(version);
        // Green or red reflects whether ContentValuesHelper reports enabled, and tapping the text
        // hands control to VersionClickListener.
        textView.setTextColor(AppConfig.ContentValuesHelper.isEnabled() ? Color.GREEN : Color.RED);
        textView.setOnClickListener(new VersionClickListener(this));
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        getSupportActionBar().setTitle(R.string.servers_support);
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        // Only PD_LOADING is built here as a progress dialog; any other id goes to the superclass.
        switch (id) {
            case PD_LOADING:
                return DialogHelper.newProgressDialog(this);
        }
        return super.onCreateDialog(id);
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        Intent intent;
        switch (position) {
            case OPTIONS_INDEX_LOGS:
                // The progress dialog is shown before the export task starts.
                showDialog(PD_LOADING);
                new ExportLogsTask(this).execute();
                break;

            case OPTIONS_INDEX_SERVERS:
                intent = new Intent(this, Servers.class);
                startActivity(intent);
                break;

            case OPTIONS_INDEX_GCM_INFORMATION:
                startActivity(new Intent(Support.this, GCMSupportScreen.class));
                break;
            case OPTIONS_INDEX_ADS_TEST_MODE:
                startActivity(new Intent(Support.this, AdsSupportScreen.class));
                break;
            case OPTIONS_INDEX_PTAPI_PREFERENCES:
                startActivity(new Intent(Support.this, PTAPIPreferenceActivity.class));
                break;
            case OPTIONS_CALL_SETTINGS:
                startActivity(new Intent(Support.this, CallSettings.class));
                break;
            case OPTIONS_DB_HELPER:
                startActivity(new Intent(Support.this, DbHelperActivity.class));
                break;
            case OPTIONS_BACKGROUND_RESTRICTOR:
                startActivity(new Intent(Support.this, RestrictionWSActivity.class));
                break;
            case OPTIONS_CACHES:
                startActivity(new Intent(Support.this, CacheHelperActivity.class));
                break;
            case OPTIONS_EXTRA:
                intent = new Intent(this, ExtraOptionsActivity.class);
                NavigationAction.EXTRA_OPTIONS_ACTIVITY.infest(intent);
                startActivity(intent);
                break;
            case OPTIONS_FFMPEG:
                startActivity(new Intent(this, FFMPEGActivity.class));
                break;
            case OPTIONS_DEV:
                Toast.makeText(Support.this, "There is nothing here, bye!", Toast.LENGTH_SHORT).show();
                // A short toast is shown, then FinishRunnable is posted on the inherited handler
                // to run one second later.
                handler.postDelayed(new FinishRunnable(this), 1000);
                break;
            case OPTIONS_PERFORMANCE_TEST:
                DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.newPerformanceTestDialog(), TAG_PERFORMANCE_DIALOG);
                break;
            case OPTIONS_DUMP_PREFS:
                Preferences.dumpPrefs("");
                Toast.makeText(this, "Shared Preferences dumped!", Toast.LENGTH_SHORT).show();
                break;
            case OPTIONS_ENABLE_LEAK_CANARY:
                // Only fetches the application-wide singleton, then confirms with a toast.
                AppSingletons.getSingleton(getApplication());
                Toast.makeText(this, "LeakCanary enabled!", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onGenerateButtonClicked(String contacts, String threads) {
        // Both fields are checked for empty text before parsing. Non-numeric text passes that
        // check, and the NumberFormatException it causes is treated as invalid input.
        try {
            // Both counts must lie between 1 and 99; for example contacts "50" with threads "100"
            // fails the range check and ends at the toast, while "50" and "20" starts the load.
            if (!TextUtils.isEmpty(contacts) && !TextUtils.isEmpty(threads) && isNumberValid(Integer.parseInt(contacts)) &&
                    isNumberValid(Integer.parseInt(threads))) {
                setLoadingDialogVisible(true);
                // The strings are parsed again here because the earlier parsed values were not
                // kept.
                AppConfig.Loader.load(this, Integer.parseInt(contacts), Integer.parseInt(threads), (byte) 3);
                return;
            }
        } catch (NumberFormatException e) {
            // Falls through to the invalid-input toast.
        }
        Toast.makeText(this, getString(R.string.invalid_input), Toast.LENGTH_LONG).show();
    }

    private boolean isNumberValid(int number) {
        // Bounds are exclusive, so 0 and 100 are both rejected.
        return number > 0 && number < 100;
    }

    @Override
    public void onLoadComplete() {
        // Closes the loading dialog that onGenerateButtonClicked opened before starting the load.
        setLoadingDialogVisible(false);
    }

    @Override
    public void checkLoggedState() {
        //No need to do anything for now.
    }

    class SupportOptionsAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<String> items;

        SupportOptionsAdapter(Context context, List<String> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the label; onItemClick routes by position
            // only.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so the disabled state set below never carries
            // over to another position.
            convertView = inflater.inflate(R.layout.servers_logs_list_item, null);
            TextView itemTextView = (TextView) convertView.findViewById(R.id.tv_sl_title);
            itemTextView.setText(items.get(position));
            // Position 4 is the PTAPI preferences row, whose text is drawn disabled; it exists
            // only in the full list.
            if(position == OPTIONS_INDEX_PTAPI_PREFERENCES) {
                itemTextView.setEnabled(false);
            }
            return convertView;
        }
    }
}
