/*
 * Runnable that delivers one fixed state to the handler's callback, reporting any thrown exception
 * through ErrorReporter instead of letting it propagate.
 */
package app.core;

class StateChangeTask implements Runnable {
    
    final AnalyticsCore.StateHandler handler;
    final Controller.State state;
    
    
    StateChangeTask(AnalyticsCore.StateHandler h, Controller.State s) {
        handler = h;
        state = s;
    }
    
    @Override
    public void run() {
        try {
            handler.callback.onStateChanged(state);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
    
}
