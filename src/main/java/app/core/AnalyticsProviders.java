package app.core;

/**
 * Event providers under the names the account screens use.
 */
public final class AnalyticsProviders {
    public static final AppboyUniqueId uniqueIdProvider = UniqueIdHolder.uniqueIdProvider;
    public static final AppboyUniqueId DEFAULT = UniqueIdHolder.uniqueIdProvider;

    private AnalyticsProviders() {
    }
}
