package app.core;

import com.moat.analytics.mobile.aol.base.exception.MoatException;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * On/off settings of the viewability tracker. Tracking starts off and no remote switch is
 * consulted, so it stays off; listeners wait in the pending set for the next state change.
 */
class AnalyticsCore implements Controller {

    static volatile Controller.State state = Controller.State.OFF;
    static final Set<Controller.Listener> listeners = new LinkedHashSet<Controller.Listener>();
    static boolean debugEnabled;

    private final StateHandler handler;
    private int version;

    /**
     * Holds the callback a StateChangeTask delivers a state change to.
     */
    static class StateHandler {

        interface StateChangeCallback {
            void onStateChanged(Controller.State newState) throws MoatException;
        }

        final StateChangeCallback callback;

        StateHandler(StateChangeCallback callback) {
            this.callback = callback;
        }
    }

    AnalyticsCore(GlobalConfig config) {
        debugEnabled = config.loggingEnabled;
        handler = new StateHandler(new StateChangeDispatcher(this));
    }

    /**
     * Counts the state changes this instance has seen.
     */
    void notifyStateChanged() {
        synchronized (this) {
            version++;
        }
    }

    @Override
    public synchronized int getVersion() {
        return version;
    }

    /**
     * While tracking is on the listener is told at once; otherwise it waits for the next change.
     */
    @Override
    public void addListener(Controller.Listener listener) throws MoatException {
        synchronized (listeners) {
            if (state == Controller.State.ON) {
                listener.onEnabled();
            } else {
                listeners.add(listener);
            }
        }
    }

    @Override
    public Controller.State getState() {
        return state;
    }

    @Override
    public boolean isEnabled() {
        return state == Controller.State.ON;
    }
}
