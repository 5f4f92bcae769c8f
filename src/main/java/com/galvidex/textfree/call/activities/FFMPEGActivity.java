package com.galvidex.textfree.call.activities;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

/**
 * Support screen of the FFMPEG helper (the support menu's "Support FFMPEG helper" row).
 */
public class FFMPEGActivity extends TFActivity {

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        getSupportActionBar().setTitle(getString(R.string.support_ffmpeg_helper));
    }
}
