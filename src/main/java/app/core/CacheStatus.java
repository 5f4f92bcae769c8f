package app.core;

/**
 * How full an ad view's cache of fetched ads is.
 */
public interface CacheStatus {

    int getFreeSlots();

    int getCachedCount();
}
