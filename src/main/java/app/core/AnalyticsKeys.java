package app.core;

/**
 * Event targets under the names the rating, registration and purchase screens use.
 */
public final class AnalyticsKeys {
    public static final AnalyticsEvent.AnalyticsEventKey PRIMARY = AnalyticsEvent.AnalyticsEventKey.FB;
    public static final AppboyUniqueId TFPE = UniqueIdHolder.uniqueIdProvider;

    private AnalyticsKeys() {
    }
}
