/*
 * Shows a support menu with version, build and push-messaging status lines, and sends each tapped
 * row to a diagnostics action. onCreate builds the row titles from the "userType" intent extra:
 * type 1 gets six rows, and any other value gets only the logs row. SupportAdapter draws those
 * titles, and onItemClick maps the tapped position to an action, so the row order built in
 * onCreate must match the position cases in onItemClick. The logs row shows dialog id 1, which
 * onCreateDialog builds, and then starts SendLogsTask.
 */
package com.galvidex.ppa.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.adlib.activities.AdsSupportScreen;
import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.net.Platform;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.ppa.app.TFApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import app.core.AppLogger;
import internal.CommonUtils;
import internal.SendLogsTask;
import internal.UserPreferences;

@Platform(name = "android")
public class Support extends TFActivity implements AdapterView.OnItemClickListener {
    /**
     * Intent extra key for the menu level; onCreate and SupportLogin both use the same "userType"
     * literal.
     */
    public static final String KEY_USERTYPE = "userType";
    private static final int OPTIONS_CALL_SETTINGS = 5;
    private static final int OPTIONS_INDEX_ADS_TEST_MODE = 2;
    private static final int OPTIONS_INDEX_GCM_INFORMATION = 3;
    private static final int OPTIONS_INDEX_LOGS = 0;
    private static final int OPTIONS_INDEX_PTAPI_PREFERENCES = 4;
    private static final int OPTIONS_INDEX_SERVERS = 1;
    /**
     * Dialog id that onCreateDialog turns into a progress dialog; onItemClick passes 1 to
     * showDialog for the logs row.
     */
    public static final int PD_LOADING = 1;
    /**
     * Created once in onCreate and set on the list, holding the row titles for the life of the
     * screen.
     */
    private SupportAdapter adapter;

    /**
     * Adapter over a fixed list of title strings, where each row position is also the index into
     * that list; onItemClick relies on this to pick an action.
     */
    class SupportAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<String> items;

        SupportAdapter(Context context, List<String> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        /**
         * Returns the boxed position rather than the title string, which matches getItemId.
         */
        @Override
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so no row view is reused
            // between positions.
            View itemView = this.inflater.inflate(R.layout.servers_logs_list_item, null);
            TextView title = (TextView) itemView.findViewById(R.id.tv_sl_title);
            title.setText(this.items.get(position));
            // Position 4 exists only in the type 1 menu, and its title is drawn disabled.
            if (position == Support.OPTIONS_INDEX_PTAPI_PREFERENCES) {
                title.setEnabled(false);
            }
            return itemView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support);
        // Any value other than 1 gives the one-row menu, including the default 0 when the extra is
        // absent and type 2 from SupportLogin.
        int userType = getIntent().getIntExtra("userType", 0);
        List<String> items = new ArrayList<>();
        // Added first for every user type, so position 0 is always the logs row.
        items.add(getString(R.string.logs_title));
        // The order of these adds fixes positions 1 to 5 and must stay in step with the cases in
        // onItemClick.
        if (userType == 1) {
            items.add(getString(R.string.servers_title));
            items.add(getString(R.string.title_ads_test_mode));
            items.add(getString(R.string.gcm_information));
            items.add(getString(R.string.title_ptapi_preferences));
            items.add(getString(R.string.call_settings));
        }
        this.adapter = new SupportAdapter(this, items);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(this.adapter);
        list.setOnItemClickListener(this);
        TextView version = (TextView) findViewById(R.id.app_version_number);
        String build = TFApplication.getApp().getVersionName();
        String identifier = TFApplication.getApp().getBuildId();
        // Fills the version resource with the version name and then the build id; the same text is
        // logged below and shown in the version field.
        String version_number = String.format(getString(R.string.app_version_number), new Object[]{build, identifier});
        TextView versionCode = (TextView) findViewById(R.id.app_version_code);
        TextView gcmState = (TextView) findViewById(R.id.gcm_state);
        versionCode.setText(getString(R.string.app_version_code, new Object[]{Integer.valueOf(PingerApplication.getInstance().getVersionCode())}));
        // Picks the enabled or disabled string from the stored push-messaging preference and
        // inserts it into the state line.
        gcmState.setText(getString(R.string.gcm_state, new Object[]{UserPreferences.getInstance().isGcmEnabled() ? getString(R.string.enabled) : getString(R.string.disabled)}));
        AppLogger.getInstance().log(Level.INFO, getString(R.string.app_version) + version_number);
        version.setText(version_number);
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        getSupportActionBar().setTitle(R.string.servers_support);
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                // Only id 1 gets a progress dialog from CommonUtils; other ids go to the base
                // class.
                return CommonUtils.createProgressDialog((Context) this);
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the rows built in onCreate, and for a type other than 1 the list
        // holds only row 0.
        switch (position) {
            case 0:
                // The progress dialog is shown before the task starts, so it is up while the logs
                // are being sent.
                showDialog(1);
                new SendLogsTask(this).execute(new Void[0]);
                return;
            case 1:
                startActivity(new Intent(this, Servers.class));
                return;
            case 2:
                startActivity(new Intent(this, AdsSupportScreen.class));
                return;
            case 3:
                startActivity(new Intent(this, GCMSupportScreen.class));
                return;
            case 4:
                startActivity(new Intent(this, PTAPIPreferenceActivity.class));
                return;
            case OPTIONS_CALL_SETTINGS:
                startActivity(new Intent(this, CallSettings.class));
                return;
            default:
                return;
        }
    }

    /**
     * Left empty, so this screen runs no logged-in check of its own.
     */
    @Override
    public void checkLoggedState() {
    }
}
