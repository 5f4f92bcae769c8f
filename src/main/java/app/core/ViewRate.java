/*
 * Immutable value set once in the constructor and read through getters; nothing checks the names
 * for null or the two counters for range.
 */
package app.core;

/**
 * View counts of one ad network on one screen, as sent by ViewRateRequest.
 */
public class ViewRate {

    private final String networkName;
    private final String screenName;
    private final int cachedCounter;
    private final int impressionCounter;

    public ViewRate(String networkName, String screenName, int cachedCounter, int impressionCounter) {
        this.networkName = networkName;
        this.screenName = screenName;
        this.cachedCounter = cachedCounter;
        this.impressionCounter = impressionCounter;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getScreenName() {
        return screenName;
    }

    public int getCachedCounter() {
        return cachedCounter;
    }

    public int getImpressionCounter() {
        return impressionCounter;
    }
}
