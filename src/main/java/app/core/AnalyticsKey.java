package app.core;

/**
 * A named analytics destination a tracker can describe.
 */
public interface AnalyticsKey {
}
