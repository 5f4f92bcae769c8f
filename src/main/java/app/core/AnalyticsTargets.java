package app.core;

/**
 * Event target for the app's own reporting.
 */
public final class AnalyticsTargets {
    public static final AppboyUniqueId CUSTOM_REPORTING_KEY = UniqueIdHolder.uniqueIdProvider;

    private AnalyticsTargets() {
    }
}
