package com.galvidex.adlib.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMBroadcastReceiver;

import java.util.logging.Level;

import app.core.AppContext;

/**
 * Millennial broadcast receiver that logs the ad events and ignores
 * null pointer exceptions thrown while the library handles an intent.
 */
public class MillennialBroadcastReceiver extends MMBroadcastReceiver {
    /**
     * The handler is bound to the looper of the thread that creates the receiver, and overlay taps
     * are queued there.
     */
    private Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only NullPointerException from the library's intent handling is swallowed, and any
        // callback the super call had not reached yet is skipped. Other exceptions still
        // propagate.
        try {
            super.onReceive(context, intent);
        } catch (NullPointerException e) {
            // ignored on purpose
        }
    }

    /**
     * Ad was returned
     */
    @Override
    public void getAdSuccess(final MMAd ad) {
        AppContext.getInstance().logMessage(Level.INFO, "MillennialAd -> Returned");
    }

    /**
     * Ad view was displayed
     */
    @Override
    public void displayStarted(final MMAd ad) {
        AppContext.getInstance().logMessage(Level.INFO, "MillennialAd displayStarted");
    }


    /**
     * Fetch failed to get an ad.
     */
    @Override
    public void fetchFailure(final MMAd ad) {
        AppContext.getInstance().logMessage(Level.INFO, "MillennialAd fetchFailure");
    }

    /**
     * Fetch finished caching the overlay.
     */
    @Override
    public void fetchFinishedCaching(final MMAd ad) {
        // This is the only callback that also runs the superclass behaviour. The others only log.
        super.fetchFinishedCaching(ad);
        AppContext.getInstance().logMessage(Level.INFO, "MillennialAd fetchFinishedCaching");
    }


    /**
     * Fetch began caching the ad overlay.
     */
    @Override
    public void fetchStartedCaching(final MMAd ad) {
        AppContext.getInstance().logMessage(Level.INFO, "MillennialAd fetchStartedCaching");
    }

    /**
     * Ad failed to be returned
     */
    @Override
    public void getAdFailure(final MMAd ad) {
        AppContext.getInstance().logMessage(Level.INFO, "MillennialAd -> Failed");
    }

    /**
     * Overlay closed.
     */
    @Override
    public void overlayClosed(final MMAd ad) {
        AppContext.getInstance().logMessage(Level.INFO, "MillennialAd overlayClosed");
    }

    /**
     * Overlay was tapped; sends the ad view as a message.
     */
    @Override
    public void overlayTap(final MMAd ad) {
        AppContext.getInstance().logMessage(Level.INFO, "MillennialAd Clicked to overlay");
        Message msg = new Message();
        // The cast assumes every ad reaching overlayTap is an MMAdView. Any other MMAd type throws
        // ClassCastException here.
        msg.obj = (MMAdView) ad;
        // Code that consumes this message must match on 6056 and read obj as an MMAdView.
        msg.what = 6056;
        this.handler.sendMessage(msg);
    }

    /**
     * Overlay launched.
     */
    @Override
    public void overlayOpened(final MMAd ad) {
        AppContext.getInstance().logMessage(Level.INFO, "MillennialAd Overlay launched");
    }
}
