/*
 * Relays the ad-relevant lifecycle callbacks of every subclass to the shared AdlibManager
 * singleton, always after the superclass has run its own handling. Start, resume, pause and stop
 * each map to one manager call, and activity results are forwarded with their request code, result
 * code and data so the manager can see results of activities it started.
 */
package com.galvidex.textfree.call.adlib.activities;

import android.content.Intent;

import com.galvidex.common.activities.base.ListenerActivity;

import app.core.AdlibManager;

/**
 * Base activity that forwards its lifecycle events to the ad manager.
 *
 */
public abstract class AdlibBaseActivity extends ListenerActivity {

    @Override
    protected void onStart() {
        super.onStart();

        // trigger create
        AdlibManager.getInstance().onActivityCreated(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // trigger display
        AdlibManager.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //trigger pause
        AdlibManager.getInstance().onActivityPaused(this);
    }

    /**
     * The manager receives its onActivityDestroyed notification here at stop time, not in
     * onDestroy, so it is released whenever the activity leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();

        //trigger destroy
        AdlibManager.getInstance().onActivityDestroyed(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AdlibManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

}
