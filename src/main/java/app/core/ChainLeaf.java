package app.core;

/**
 * The end of a route built by a Chain.
 */
public interface ChainLeaf {
}
