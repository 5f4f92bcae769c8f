package com.galvidex.textfree.call.activities;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

/**
 * Support screen of the extra options (the support menu's "Extra options" row).
 */
public class ExtraOptionsActivity extends TFActivity {

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        getSupportActionBar().setTitle(getString(R.string.extra_options));
    }
}
