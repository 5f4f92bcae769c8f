/*
 * Checks, under the shared state's lock, whether the app has gone to the background. If it is
 * still foreground with no activity, it clears the flag and tells every listener false; otherwise
 * it only logs.
 */
package app.core;

class ForegroundCheckTask implements Runnable
{
    final ForegroundMonitor.ForegroundState state;
    
    ForegroundCheckTask(final ForegroundMonitor.ForegroundState state) {
        this.state = state;
    }
    
    @Override
    public void run() {
        synchronized (state.lock) {
            // Because the flag is cleared under the lock, a repeated run returns here, so
            // listeners hear of one transition once.
            if (!state.isForeground || state.hasActivity) {
                AdLog.logInfo("App is still foreground");
                return;
            }
            state.isForeground = false;
            AdLog.logInfo("App went background");
            // Notify every listener; one failing listener must not stop the others
            for (final ForegroundMonitor.ForegroundListener listener : state.listeners) {
                try {
                    listener.onStateChanged(false);
                }
                catch (final Exception e) {
                    AdLog.logError("OnForegroundStateChangedListener threw exception.", e);
                }
            }
        }
    }
}
