package app.core;

import java.util.concurrent.ExecutorService;

/**
 * This interface contains the methods to cache key-value data.
 */
public interface CacheStore extends Store
{
    /**
     * It is redeclared from Store so the cache contract lists its string accessor beside putString
     * and remove.
     */
    @Override
    String getString(String key);

    void remove(String key);

    void putString(String key, String value);

    String getName();

    void setCallback(CacheCallback callback);

    Object get(String key);

    /**
     * Stores a key-value pair.
     */
    void put(String key, Object value);

    CacheState getState();

    Object getLock();

    ExecutorService getExecutor();

    long getTimestamp();
}
