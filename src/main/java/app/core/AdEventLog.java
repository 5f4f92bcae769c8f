package app.core;

import android.os.SystemClock;

/**
 * The ad library's analytics events: ad impressions, the latency of full-screen ads, changes of
 * the hide-ads state and ended calls (which may be followed by a full-screen ad).
 */
public class AdEventLog {

    /** Sends one named analytics event each time. */
    public static class Event {
        private final String name;

        Event(String name) {
            this.name = name;
        }

        public void send() {
            AnalyticsEvent.create(name).send();
        }
    }

    /** Logs an ad event of a given ad type. */
    public static class EventLog {
        public void logEvent(String adType) {
            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "[AdEventLog] Ad impression: " + adType);
            AnalyticsEvent.create("Ad impression " + adType).send();
        }
    }

    /** Measures the time from asking for a full-screen ad to having it. */
    public static class LatencyTimer {
        private long startTime;

        public synchronized void start() {
            startTime = SystemClock.elapsedRealtime();
        }

        public synchronized void stop() {
            if (startTime == 0) {
                return;
            }
            long latency = SystemClock.elapsedRealtime() - startTime;
            startTime = 0;
            AdlibLogger.getInstance().info(AdlibLogger.LogArea.FULLSCREEN, "[AdEventLog] Full screen ad latency: " + latency + " ms");
        }

        public synchronized void reset() {
            startTime = 0;
        }
    }

    /** Whether ads are hidden for the user (a paying user), as last reported. */
    public static class HideAdsState {
        private static boolean enabled;

        public static synchronized void setEnabled(boolean isEnabled) {
            enabled = isEnabled;
            AnalyticsEvent.create(isEnabled ? "Hide ads enabled" : "Hide ads disabled").send();
        }
    }

    public static final EventLog log = new EventLog();

    public static final LatencyTimer latencyTimer = new LatencyTimer();

    public static final Event callEndedEvent = new Event("Call ended");
}
