package com.galvidex.textfree.call.adlib.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import app.core.AdContainerController;

/**
 * Activity with a banner ad.
 * 
 */
public abstract class AdlibBannerAdActivity extends TFActivity implements AdContainerController.AdContainerProvider {

    /**
     * The Banner Ad controller.
     */
    protected AdContainerController adController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate. Every later lifecycle method dereferences it, so this must
        // run first.
        adController = new AdContainerController(this, this);
        adController.onActivityCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The banner is reattached on every start. onStop frees only the rect ad, and the banner
        // is released in onDestroy.
        adController.ensureBannerAttached();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads resume and pause with the activity, paired with onPause.
        adController.resumeAds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adController.pauseAds();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adController.releaseRectAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adController.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adController.handleConfigurationChange(newConfig);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        adController.handleUserInteraction();
    }
    
    /**
     * The controller gets the back press first; the activity closes only if it declines.
     */
    @Override
    public void onBackPressed() {
        // can the controller consume the back button?
        if (!adController.handleBackPressed()) {
            // super will handle the back button
            super.onBackPressed();
        }
    }
    
    /**
     * Enable the force hide ad state.
     *  
     */
    protected void enableForceHideAd() {
        // The no-argument forms always refresh the current ad.
        enableForceHideAd(true);
    }
    
    /**
     * Disable the force hide ad state.
     *  
     */
    protected void disableForceHideAd() {
        disableForceHideAd(true);
    }

    /**
     * Enable the force hide ad state.
     * 
     * @param shouldRefreshCurrentAd whether currently displayed ad should be refreshed
     */
    protected void enableForceHideAd(boolean shouldRefreshCurrentAd) {
        adController.setSuppressed(true, shouldRefreshCurrentAd);
    }

    /**
     * Disable the force hide ad state.
     * 
     * @param shouldRefreshCurrentAd whether currently displayed ad should be refreshed
     */
    protected void disableForceHideAd(boolean shouldRefreshCurrentAd) {
        adController.setSuppressed(false, shouldRefreshCurrentAd);
    }

    @Override
    public RelativeLayout getAdContainer() {
        // The layout must hold R.id.ad_view_below as a RelativeLayout. If it is absent, this
        // returns null.
        return (RelativeLayout) findViewById(R.id.ad_view_below);
    }
}
