package app.core;

/**
 * Store of response bodies by request cache key, read before a request goes to the network and
 * written after it comes back.
 */
public interface Cache {

    /** The entry for the key, or null. */
    CacheData get(String key);

    void put(String key, CacheData entry);

    /** Loads the stored entries; called on a worker thread when the queue starts. */
    void initialize();
}
