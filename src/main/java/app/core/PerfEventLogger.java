/*
 * Sends a performance event only when perf logging is enabled in preferences, by building a
 * PerfEventRequest and enqueuing it. The three-argument form passes no sub-event name.
 */
package app.core;

import com.galvidex.common.store.Preferences;

public class PerfEventLogger {
    public static void logPerfEvent(final String eventName, final String subEventName, final float delaySeconds, final int count) {
        if (Preferences.Logging.isPerfLoggingEnabled()) {
            final PerfEventRequest request = new PerfEventRequest(eventName, subEventName, delaySeconds, count);
            request.enqueue();
        }
    }

    public static void logPerfEvent(final String eventName, final float delaySeconds, final int count) {
        logPerfEvent(eventName, null, delaySeconds, count);
    }
}
