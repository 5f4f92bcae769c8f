/*
 * Shows the help screen inside the banner-ad activity base class, with the action bar titled from
 * the help string.
 */
package com.galvidex.textfree.call.activities;

import android.os.Bundle;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.adlib.activities.AdlibBannerAdActivity;
import com.galvidex.textfree.call.fragments.HelpFragment;

import app.core.AppConfig;

public class HelpActivity extends AdlibBannerAdActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity_layout);
        // The fragment is built by AppConfig.PurchaseLoggerLocator from a string resource and cast
        // to HelpFragment, then added to the settings_fragment container on every onCreate.
        final HelpFragment helpFragment =
                (HelpFragment) AppConfig.PurchaseLoggerLocator.createFragment(R.string.fragment_class_help);
        getSupportFragmentManager().beginTransaction().add(R.id.settings_fragment, helpFragment).commit();
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();

        getSupportActionBar().setTitle(R.string.help);
    }

}
