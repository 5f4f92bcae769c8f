/*
 * Forwards analytics callbacks to the shared AppLogger: logged events become text lines and
 * logging errors become stack traces.
 */
package app.core;

import java.util.logging.Level;

final class AnalyticsLogListener implements AnalyticsEvent.AnalyticsListener {
    AnalyticsLogListener() {
    }

    @Override
    public void onEventLogged(String event, boolean e2eEnabled) {
        // Events flagged e2eEnabled are logged at SEVERE instead of INFO.
        AppLogger.getInstance().log(e2eEnabled ? Level.SEVERE : Level.INFO, "Analytics: " + event);
    }

    @Override
    public void onEventLogError(Error error) {
        AppLogger.getInstance().logStackTrace(Level.SEVERE, error);
    }
}
