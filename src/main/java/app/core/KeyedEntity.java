package app.core;

/**
 * An identity kept by an IdStore.
 */
public interface KeyedEntity<I extends KeyedEntity<I>> {
}
