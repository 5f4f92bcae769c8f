package app.core;

/**
 * Something that can be found by its key.
 */
public interface KeyedItem {
    String getKey();
}
