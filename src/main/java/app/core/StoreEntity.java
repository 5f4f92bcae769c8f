package app.core;

/**
 * A row kept by a MapPersistentStore: I is the type of its identity, E the entity type itself.
 */
public interface StoreEntity<I, E extends StoreEntity<I, E>> {
    boolean isValid();
}
