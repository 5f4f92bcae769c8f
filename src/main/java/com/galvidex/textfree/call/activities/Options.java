/*
 * Shows the settings screen inside the banner-ad activity. onCreate builds the settings fragment
 * through AppConfig.PurchaseLoggerLocator and adds it to the settings container.
 * configureActionBar sets the bar's title.
 */
package com.galvidex.textfree.call.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.adlib.activities.AdlibBannerAdActivity;

import app.core.AppConfig;

/**
 * The settings screen: hosts the settings fragment named by R.string.fragment_class_settings.
 */
public class Options extends AdlibBannerAdActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options_activity_layout);
        final Fragment settingsFragment = AppConfig.PurchaseLoggerLocator.createFragment(R.string.fragment_class_settings);
        getSupportFragmentManager().beginTransaction().add(R.id.settings_fragment, settingsFragment).commit();
    }

    @Override
    protected void configureActionBar() {
        // The parent sets up the bar first, so the title set here is not overwritten by that
        // setup.
        super.configureActionBar();

        getSupportActionBar().setTitle(R.string.settings);
    }
}
