package com.galvidex.background.activities;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

/**
 * Support screen of the background restrictions (the support menu's "Background restrictions support" row).
 */
public class RestrictionWSActivity extends TFActivity {

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        getSupportActionBar().setTitle(getString(R.string.background_restrictions_support));
    }
}
