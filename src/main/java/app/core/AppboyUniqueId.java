package app.core;

/**
 * Supplies the id under which events reach the app's own event log; as an event target it sends
 * the event to the configured tracker.
 */
public interface AppboyUniqueId extends AnalyticsEvent.Target {
    String getUniqeId();
}
