package app.core;

/**
 * A route end that carries nothing.
 */
class EmptyChainLeaf implements ChainLeaf {
}
