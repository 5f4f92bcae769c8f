package app.core;

import android.content.Context;

/**
 * Receives the events sent to the app's own unique-id target.
 */
public interface AnalyticsTracker {
    String describe(AnalyticsKey key);

    void attach(Context context);

    void logEvent(TrackerEvent event);
}
