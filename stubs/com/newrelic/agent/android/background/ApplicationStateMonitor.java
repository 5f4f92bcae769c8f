// Stand-in for New Relic's ApplicationStateMonitor: accepts the activity start/stop notes, reports nothing.
package com.newrelic.agent.android.background;

public class ApplicationStateMonitor {
    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void activityStarted() {
    }

    public void activityStopped() {
    }
}
