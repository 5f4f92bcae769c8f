/*
 * Adapts the ad expansion screen for this app: the banner slot is filled with a newly created
 * banner view. The title, close button and progress dialog are switched off, and the configure
 * step is left empty.
 */
package com.galvidex.ppa.activities.base;

import android.app.Dialog;

import com.galvidex.adlib.activities.AdExpandActivity;
import com.galvidex.adlib.ui.BannerAdView;

/**
 * Extends AdExpandActivity by defining the banner view.
 */
public class TFAdExpandActivity extends AdExpandActivity {

	@Override
	public void initBanner() {		
		banner = BannerAdView.create(this);
	}

	@Override
	protected boolean shouldShowTitle() {
		return false;
	}

    @Override
    protected boolean shouldShowCloseButton() {
        return false;
    }

    @Override
	protected void configure() {
	}
	
	@Override
	protected Dialog createProgressDialog() {
		return null;
	}
}
