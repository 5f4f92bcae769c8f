/*
 * Debug screen for a log file. The file path, log level and a flag value come from the launching
 * intent, and the screen lets the user view, clear or send logs and pick a level. Clearing and
 * level changes are not done here; they are posted on EventBus as messages 2141 and 2142, with
 * logFlags in arg1, for receivers to handle. logFlags also picks the extra options: the AppLogger
 * value shows a SIP logging toggle, the data store id builds one checkbox per AdlibLogger.LogArea,
 * and any other value hides the voice options. Sending opens a dialog whose two buttons hand off
 * to web and mail listeners.
 */
package com.galvidex.textfree.call.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.textfree.call.app.TFApplication;

import app.core.AdlibLogger;
import app.core.AlertDialogCompat;
import app.core.AppConfig;
import app.core.AppLogger;
import app.core.BuildFlags;
import app.core.DialogHelper;
import app.core.EventBus;
import app.core.LogAreaCheckListener;
import app.core.Preconditions2;
import app.core.SendLogsMailListener;
import app.core.SendLogsWebListener;

public class Logs extends TFActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener {
    private String logFilePath;
    private String logLevel;
    /**
     * Defaults to AppLogger's hash code when the intent lacks the extra, which selects the SIP
     * toggle branch in onCreate.
     */
    private int logFlags;
    private Button viewLogsButton;
    private Button clearLogsButton;
    private Button sendLogsButton;
    /**
     * Rebuilt on every send tap, so each dialog starts with fresh buttons.
     */
    private AlertDialogCompat sendLogsDialog;
    private LinearLayout logAreaOptions;
    /**
     * Dismissed in onActivityResult when request code 1010 returns.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logs);

        logFilePath = getIntent().getStringExtra("log_file_path");
        logLevel = getIntent().getStringExtra("log_level");
        logFlags = getIntent().getIntExtra("log_flags", AppLogger.getInstance().hashCode());
        Preconditions2.check(BuildFlags.DEBUG && !TextUtils.isEmpty(logFilePath), "This activity should receive the path to the log file");
        Preconditions2.check(BuildFlags.DEBUG && !TextUtils.isEmpty(logLevel), "This activity should receive the the current log level");

        viewLogsButton = (Button) findViewById(R.id.button_view_logs);
        viewLogsButton.setOnClickListener(this);
        clearLogsButton = (Button) findViewById(R.id.button_clear_logs);
        clearLogsButton.setOnClickListener(this);
        sendLogsButton = (Button) findViewById(R.id.button_send_logs);
        sendLogsButton.setOnClickListener(this);
        logAreaOptions = (LinearLayout) findViewById(R.id.log_area_options);
        Spinner spinner = (Spinner) findViewById(R.id.spinner_logs);
        // The spinner position is used as an index into Preferences.LOG_LEVELS in onItemSelected,
        // so the entries of logging_options must be in the same order as that array.
        ArrayAdapter <CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.logging_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        // Preselects the entry whose LOG_LEVELS name equals the level passed in the intent.
        spinner.setSelection(findLogLevelIndex());

        if (logFlags == AppLogger.getInstance().hashCode()) {
            ToggleButton toggleLoggingButton = (ToggleButton) findViewById(R.id.tb_enable_sip_logging);
            toggleLoggingButton.setChecked(Preferences.User.SipLogging.isEnabled());
            toggleLoggingButton.setOnCheckedChangeListener(this);
        } else if (logFlags == TFApplication.getTFApplication().getDataStore().getId()) {
            // A label row goes in first, so the area checkboxes appear below it.
            TextView textView = new TextView(this);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setText("Log areas: ");
            textView.setPadding(0, 0, 0, 10);
            logAreaOptions.addView(textView);

            // Each area gets its own checkbox and its own LogAreaCheckListener, initialized from
            // the preferences store's enabled state for that area.
            for (AdlibLogger.LogArea logArea : AdlibLogger.LogArea.values()) {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                checkBox.setText(logArea.toString());
                checkBox.setChecked(TFApplication.getTFApplication().getPreferencesStore().isLogAreaEnabled(logArea));
                checkBox.setOnCheckedChangeListener(new LogAreaCheckListener(this, logArea));
                logAreaOptions.addView(checkBox);
            }
        } else {
            // Hide VOIP option.
            findViewById(R.id.rl_voice_options).setVisibility(View.GONE);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        getSupportActionBar().setTitle(R.string.logs_title);
    }

    @Override
    protected void homeButtonPressed() {
        super.homeButtonPressed();

        // Return to the inbox.
        AppConfig.PurchaseLoggerLocator.navigateTo(this, new Intent(this, InboxActivity.class));
        finish();
    }

    @Override
    public void onClick(View button) {
        try {
            if (button.getId() == viewLogsButton.getId()) {
                // ViewLogs is loaded by name, and Class.forName throws a checked
                // ClassNotFoundException; the catch below rethrows it through sneakyThrow, so
                // onClick needs no throws clause.
                Intent intent = new Intent(this, Class.forName("com.galvidex.textfree.call.activities.ViewLogs"));
                intent.putExtra("log_file_path", logFilePath);
                startActivity(intent);
            } else if (button.getId() == clearLogsButton.getId()) {
                // The confirmation dialog is shown right after posting and does not wait for any
                // reply to message 2141.
                Message msg = Message.obtain();
                msg.what = 2141;
                msg.arg1 = logFlags;
                EventBus.getInstance().post(msg);
                DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.newTitledDialog(Logs.this,
                        R.string.logs_cleared, -1), null);
            } else if (button.getId() == sendLogsButton.getId()) {
                sendLogsDialog = new AlertDialogCompat.AlertBuilder(this).create();
                showSendLogsDialog();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tb_enable_sip_logging:
                Preferences.User.SipLogging.setEnabled(isChecked);
                break;
        }
    }

    private void showSendLogsDialog() {
        sendLogsDialog.setTitle(R.string.logs_send_logs);
        sendLogsDialog.setMessage(getString(R.string.logs_send_message));
        // -1 and -2 are the DialogInterface positive and negative button ids, so the web service
        // choice is the positive button and mail is the negative one.
        sendLogsDialog.setButton(-1,
                getString(R.string.logs_button_web_service), new SendLogsWebListener(
                this));
        sendLogsDialog.setButton(-2,
                getString(R.string.logs_button_mail), new SendLogsMailListener(this));
        sendLogsDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Only request 1010 dismisses the progress dialog; every result is still passed to the
            // base class.
            case 1010:
                progressDialog.dismiss();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void checkLoggedState() {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The level name taken from LOG_LEVELS at the selected position travels in obj, and
        // logFlags in arg1 identifies which log it applies to.
        Message msg = Message.obtain();
        msg.what = 2142;
        msg.arg1 = logFlags;
        msg.obj = Preferences.LOG_LEVELS[position].getName();
        EventBus.getInstance().post(msg);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Linear search over LOG_LEVELS by name; it returns -1 when no name matches.
     */
    private int findLogLevelIndex() {
        int position = -1;

        for (int i = 0; i < Preferences.LOG_LEVELS.length; i++) {
            if (Preferences.LOG_LEVELS[i].getName().equals(logLevel)) {
                position = i;
                break;
            }
        }

        return position;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked at runtime, so the original Throwable is thrown
        // unchanged; the RuntimeException return type only lets callers write throw sneakyThrow(e)
        // so the compiler sees the path end.
        throw (T) thrown;
    }
}
