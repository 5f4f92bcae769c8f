/*
 * Applies a state change from the core's state handler. When the state differs from the recorded
 * one, it stores it and drains the pending listeners under the listener collection's lock. It then
 * always tells the owning core.
 */
package app.core;

import android.util.Log;

import com.moat.analytics.mobile.aol.base.exception.MoatException;

import java.util.Iterator;

class StateChangeDispatcher implements AnalyticsCore.StateHandler.StateChangeCallback {
    
    final AnalyticsCore owner;
    
    
    StateChangeDispatcher(AnalyticsCore core) {
        owner = core;
    }
    
    @Override
    public void onStateChanged(Controller.State newState) throws MoatException {
        // A repeat of the current state skips the listener loop but still reaches
        // notifyStateChanged.
        if (AnalyticsCore.state != newState) {
            synchronized (AnalyticsCore.listeners) {
                if (newState == Controller.State.ON && AnalyticsCore.debugEnabled) {
                    Log.d("MoatOnOff", "Moat enabled - Version 1.7.11");
                }
                AnalyticsCore.state = newState;
                // Each pending listener is notified once and then dropped
                Iterator i = AnalyticsCore.listeners.iterator();
                while (i.hasNext()) {
                    Controller.Listener listener = (Controller.Listener) i.next();
                    if (newState == Controller.State.ON) {
                        listener.onEnabled();
                    } else {
                        listener.onDisabled();
                    }
                    // If a callback throws, this removal and notifyStateChanged are skipped, and
                    // the remaining listeners stay queued.
                    i.remove();
                }
            }
        }
        
        owner.notifyStateChanged();
    }
}
