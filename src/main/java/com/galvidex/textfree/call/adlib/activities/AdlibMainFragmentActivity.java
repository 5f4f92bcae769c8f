/*
 * Ties a banner ad and a native ad tracker to an activity that uses fragments. onCreate builds the
 * AdContainerController with this activity as its container provider. Each later lifecycle,
 * configuration, touch and back event is forwarded to that controller after the superclass runs.
 * The controller also saves and restores its own state through the activity bundle. The banner is
 * placed in the ad_view_below layout returned by getAdLayout.
 */
package com.galvidex.textfree.call.adlib.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import app.core.AdContainerController;
import app.core.NativeAdTracker;

/**
 * Base class for activities which use fragments, with common things to do in onResume, onPause, and onStop.
 */
public abstract class AdlibMainFragmentActivity extends TFActivity implements AdContainerController.AdContainerProvider {

    /**
     * The controller for the banner ad.
     */
    private AdContainerController bannerAdController;

    /**
     * The native ad helper.
     */
    protected NativeAdTracker adHelper;

    @Override
    public ViewGroup getAdContainer() {
        // Delegates to getAdLayout so the controller and subclasses resolve the same view.
        return getAdLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerAdController = new AdContainerController(this, this);
        bannerAdController.onActivityCreate(savedInstanceState);
        // Created alongside the banner controller and exposed to subclasses through the protected
        // field.
        adHelper = new NativeAdTracker(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bannerAdController.ensureBannerAttached();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerAdController.resumeAds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bannerAdController.pauseAds();
    }

    @Override
    protected void onStop() {
        super.onStop();
        bannerAdController.releaseRectAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bannerAdController.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bannerAdController.handleConfigurationChange(newConfig);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        bannerAdController.handleUserInteraction();
    }

    /**
     * Back is given to the controller first; only when it does not consume the press does normal
     * navigation run.
     */
    @Override
    public void onBackPressed() {
        // can the controller consume the back button?
        if (!bannerAdController.handleBackPressed()) {
            // super will handle the back button
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the controller state next to the activity state so restoreState can rebuild it
        // after recreation.
        bannerAdController.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        bannerAdController.restoreState(savedInstanceState);
    }

    public RelativeLayout getAdLayout() {
        return (RelativeLayout) findViewById(R.id.ad_view_below);
    }
}
