/*
 * Shows the login history screen: it inflates its layout, titles the action bar with the
 * login_history string and overrides checkLoggedState with an empty body, so the base class check
 * does nothing here.
 */
package com.galvidex.textfree.call.activities;

import android.os.Bundle;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

public class LoginHistoryActivity extends TFActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_history_activity_layout);
    }

    @Override
    public void checkLoggedState() {

    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        getSupportActionBar().setTitle(R.string.login_history);
    }
}
