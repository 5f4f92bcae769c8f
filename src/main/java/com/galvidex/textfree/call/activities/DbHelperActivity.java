package com.galvidex.textfree.call.activities;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

/**
 * Support screen of the database helper (the support menu's "Db helper" row).
 */
public class DbHelperActivity extends TFActivity {

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        getSupportActionBar().setTitle(getString(R.string.db_helper));
    }
}
