/*
 * Shows a full screen ad after a qualifying call ends while this activity is in the foreground.
 * onCreate builds the FullScreenAdController and subscribes it before registering for call state
 * messages (2038). Each such message is checked in onSuccessMessage, filtered by isValidForFSA,
 * and a qualifying call schedules a FullScreenAdRunnable on the handler. onStop hides the
 * controller's spinner and onDestroy destroys the controller, so the controller lives from create
 * to destroy.
 */
package com.galvidex.textfree.call.adlib.activities;

import android.os.Bundle;
import android.os.Message;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.store.Preferences;
import com.galvidex.voice.CallState;
import com.galvidex.voice.CallType;
import com.galvidex.voice.PTAPICallBase;

import app.core.AdEventLog;
import app.core.AdPreferences;
import app.core.AdlibLogger;
import app.core.EventBus;
import app.core.FullScreenAdController;
import app.core.FullScreenAdRunnable;

/**
 * Base activity to wire up the activity's lifecycle with a Full Screen Ad.
 *
 */
public abstract class AdlibFullScreenAdActivity extends AdlibBaseActivity
        implements FullScreenAdController.FullScreenCallback {

    /**
     * The fullscreen ad controller with state specific to full screen.
     */
    public FullScreenAdController fullScreenAdController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreenAdController = new FullScreenAdController(this, this);
        fullScreenAdController.subscribeToMessages(savedInstanceState);
        // Call state changes (2038) reach onSuccessMessage; ListenerActivity unregisters in onDestroy.
        EventBus.getInstance().register(2038, this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        fullScreenAdController.hideSpinner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        fullScreenAdController.destroy();
    }

    /**
     * The short delay defers the ad work to a later handler turn, outside the message dispatch
     * that triggered it.
     */
    private void fetchFullScreenAd(PTAPICallBase call) {
        if (isValidForFSA(call)) {
            handler.postDelayed(new FullScreenAdRunnable(this), 100);
        }
    }

    /**
     * @return whether the full screen ad should be shown
     */
    @Override
    public boolean shouldShowFullScreenAd() {
        // Subclasses override this to opt out; the base always allows the ad.
        return true;
    }

    /**
     * Is the call valid?
     *
     * @param call the call to check; can be null
     * @return whether this call is valid to show a FSA
     */
    private boolean isValidForFSA(PTAPICallBase call) {
        // null = BAD
        if (call == null) {
            return false;
        }

        // The duration is logged as 0 when the call has no statistics.
        AdlibLogger.getInstance().debug(AdlibLogger.LogArea.FULLSCREEN, "FSA fetch full screen ad: " +
                "duration: " + (call.getCallStatistics() != null ? call.getCallStatistics().getCallDurationSeconds() : 0) +
                ", state: " + call.getCallState() +
                ", is background: " + PingerApplication.getInstance().isFlavorEnabled() +
                ", is free: " + call.isTollFree());

        // All conditions must hold: the notified state is TERMINATED, the call is incoming, login
        // is not pending, the user is not blocked, and the flavor is disabled. In addition, either
        // the fast ad preference is on, or the call is toll free and lasted over 0 seconds.
        // Example: a terminated incoming toll-free call of 30 seconds passes without the fast
        // preference, while a 0 second call passes only if the fast preference is set.
        return call.getNotifiedCallState() == CallState.TERMINATED
                && (AdPreferences.getInstance().isFastFullscreenAd()
                || (call.isTollFree() && call.getCallStatistics().getCallDurationSeconds() > 0))
                && !Preferences.userPreferences.isLoginPending()
                && !Preferences.userPreferences.isBlocked()
                && !PingerApplication.getInstance().isFlavorEnabled()
                && call.getCallType() == CallType.INCOMING;
    }

    @Override
    public boolean onSuccessMessage(Message msg) {
        switch (msg.what) {
            case 2038:
                // Calls that end while the activity is in the background are ignored, so no event
                // is logged and no ad is fetched for them.
                if (isActivityInForeground()) {

                    PTAPICallBase info = (PTAPICallBase) msg.obj;
                    // The call-ended event is sent for any terminated call, even one that then
                    // fails isValidForFSA.
                    if (info != null && info.getNotifiedCallState() == CallState.TERMINATED) {
                        AdEventLog.callEndedEvent.send();
                    }

                    fetchFullScreenAd(info);
                }
                break;

            default:
                break;
        }
        // Every message, including 2038, also goes to the superclass so its handling is not cut
        // off.
        return super.onSuccessMessage(msg);
    }

}
