/*
 * Hosts a CallSummaryFragment under a hidden action bar, with a rectangular ad shown below it.
 * onCreate either reuses an attached fragment, merging the intent extras into its arguments, or
 * creates one with those extras. The start, stop and destroy callbacks then show, hide and destroy
 * the ad in step with the activity. Pressing back resets the activity tracker, and when the
 * activity was launched from the dialpad it opens the current conversation instead of leaving.
 */
package com.galvidex.textfree.call.activities;

import android.os.Bundle;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import app.core.CallSummaryFragment;
import app.core.RectAdController;

public class CallSummaryActivity extends TFActivity
{
    private CallSummaryFragment summaryFragment;
    private RectAdController adHelper;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.call_summary_activity);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
        //check if fragment already instantiated
        summaryFragment = (CallSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.call_summary_fragment);
        if (summaryFragment != null && summaryFragment.isAdded())
        {
            // Assumes an attached fragment has a non-null arguments bundle; extras whose keys
            // already exist overwrite the old values.
            summaryFragment.getArguments().putAll(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.call_summary_fragment, summaryFragment).commit();
        }
        else
        {
            summaryFragment = new CallSummaryFragment();
            summaryFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.call_summary_fragment, summaryFragment).commit();
        }
        // Created in onCreate so that the later lifecycle callbacks can use adHelper without null
        // checks.
        adHelper = new RectAdController(this, R.id.ad_view_below);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        adHelper.showAd();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        adHelper.hideAd();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        adHelper.destroy();
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        // Every user interaction calls the ad controller's onResume, not only real resumes.
        adHelper.onResume();
    }

    @Override
    public void onBackPressed()
    {
        // The reset runs on every back press, whichever branch follows.
        Preferences.activityTracker.reset();
        // The extra defaults to false, so only intents that set it to true take the conversation
        // route, and in that case super.onBackPressed is not called.
        if (summaryFragment != null && getIntent().getBooleanExtra("started_from_dialpad", false))
        {
            summaryFragment.openCurrentConversation();
        }
        else
        {
            super.onBackPressed();
        }
    }

}
