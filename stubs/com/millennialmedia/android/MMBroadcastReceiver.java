// Stand-in for Millennial Media's legacy com.millennialmedia.android.MMBroadcastReceiver: hands the SDK's ad broadcasts to its callbacks (the stand-in SDK sends none).
package com.millennialmedia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * createIntentFilter registers nine action strings, and onReceive sends each matching action to
 * its own callback, which does nothing unless a subclass overrides it; any other action is
 * ignored.
 */
public class MMBroadcastReceiver extends BroadcastReceiver {
    static final String ACTION_GET_AD_SUCCESS = "com.millennialmedia.android.action.GET_AD_SUCCESS";
    static final String ACTION_GET_AD_FAILURE = "com.millennialmedia.android.action.GET_AD_FAILURE";
    static final String ACTION_DISPLAY_STARTED = "com.millennialmedia.android.action.DISPLAY_STARTED";
    static final String ACTION_FETCH_FAILURE = "com.millennialmedia.android.action.FETCH_FAILURE";
    static final String ACTION_FETCH_STARTED_CACHING = "com.millennialmedia.android.action.FETCH_STARTED_CACHING";
    static final String ACTION_FETCH_FINISHED_CACHING = "com.millennialmedia.android.action.FETCH_FINISHED_CACHING";
    static final String ACTION_OVERLAY_OPENED = "com.millennialmedia.android.action.OVERLAY_OPENED";
    static final String ACTION_OVERLAY_CLOSED = "com.millennialmedia.android.action.OVERLAY_CLOSED";
    static final String ACTION_OVERLAY_TAP = "com.millennialmedia.android.action.OVERLAY_TAP";

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GET_AD_SUCCESS);
        filter.addAction(ACTION_GET_AD_FAILURE);
        filter.addAction(ACTION_DISPLAY_STARTED);
        filter.addAction(ACTION_FETCH_FAILURE);
        filter.addAction(ACTION_FETCH_STARTED_CACHING);
        filter.addAction(ACTION_FETCH_FINISHED_CACHING);
        filter.addAction(ACTION_OVERLAY_OPENED);
        filter.addAction(ACTION_OVERLAY_CLOSED);
        filter.addAction(ACTION_OVERLAY_TAP);
        return filter;
    }

    /** The broadcasts carry no ad object here, so callbacks receive null. */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MMAd ad = null;
        if (ACTION_GET_AD_SUCCESS.equals(action)) {
            getAdSuccess(ad);
        } else if (ACTION_GET_AD_FAILURE.equals(action)) {
            getAdFailure(ad);
        } else if (ACTION_DISPLAY_STARTED.equals(action)) {
            displayStarted(ad);
        } else if (ACTION_FETCH_FAILURE.equals(action)) {
            fetchFailure(ad);
        } else if (ACTION_FETCH_STARTED_CACHING.equals(action)) {
            fetchStartedCaching(ad);
        } else if (ACTION_FETCH_FINISHED_CACHING.equals(action)) {
            fetchFinishedCaching(ad);
        } else if (ACTION_OVERLAY_OPENED.equals(action)) {
            overlayOpened(ad);
        } else if (ACTION_OVERLAY_CLOSED.equals(action)) {
            overlayClosed(ad);
        } else if (ACTION_OVERLAY_TAP.equals(action)) {
            overlayTap(ad);
        }
    }

    public void getAdSuccess(MMAd ad) {
    }

    public void getAdFailure(MMAd ad) {
    }

    public void displayStarted(MMAd ad) {
    }

    public void fetchFailure(MMAd ad) {
    }

    public void fetchStartedCaching(MMAd ad) {
    }

    public void fetchFinishedCaching(MMAd ad) {
    }

    public void overlayOpened(MMAd ad) {
    }

    public void overlayClosed(MMAd ad) {
    }

    public void overlayTap(MMAd ad) {
    }
}
