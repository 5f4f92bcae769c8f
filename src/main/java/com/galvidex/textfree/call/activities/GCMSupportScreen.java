/*
 * Shows push-message diagnostics: the message and poll counters, when a message was last received,
 * and when registration last happened. All of these are read from Preferences once, in onCreate,
 * and are not refreshed afterwards. The refresh button passes this activity to
 * RefreshGcmClickListener.
 */
package com.galvidex.textfree.call.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import app.core.TimeFormatter;
import app.core.RefreshGcmClickListener;

public class GCMSupportScreen extends TFActivity {

    private Button refreshButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gcm_support_layout);
        populateStatus();
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();

        getSupportActionBar().setTitle(getString(R.string.gcm_information));
    }

    @Override
    public void checkLoggedState() {

    }

    private void populateStatus() {
        final TextView gcmCounter = (TextView) findViewById(R.id.gcm_counter);
        gcmCounter.setText(getString(R.string.gcm_counter, Preferences.Gcm.getMessageCount()));

        final TextView pollCounter = (TextView) findViewById(R.id.poll_counter);
        pollCounter.setText(getString(R.string.poller_counter, Preferences.General.getPollCount()));

        long lastGCM = Preferences.Gcm.getLastMessageTime();
        TextView lastGCMView = (TextView) findViewById(R.id.last_GCM);
        // A stored time of 0 means no message has ever arrived and shows the "never" string; any
        // other value is formatted as a relative day.
        lastGCMView.setText(getString(R.string.last_GCM, (lastGCM != 0) ? TimeFormatter.formatRelativeDay(lastGCM)
                : getString(R.string.never)));

        // The same variable and view reference are reused for the registration time, with the same
        // rule that 0 means never.
        lastGCM = Preferences.Gcm.getLastRegistrationTime();
        lastGCMView = (TextView) findViewById(R.id.last_registered_GCM);
        lastGCMView.setText(getString(R.string.last_registered_GCM, (lastGCM != 0) ? TimeFormatter.formatRelativeDay(lastGCM)
                : getString(R.string.never)));

        refreshButton = (Button) findViewById(R.id.btn_refresh_gcm);
        refreshButton.setOnClickListener(new RefreshGcmClickListener(this));
    }
}
