package app.core;

/**
 * A node of a route: its four branches and the leaf that ends it.
 */
public interface Chain {
    ChainLeaf newLeaf();

    Chain branchA(int chainIndex);

    Chain branchB(int chainIndex);

    Chain branchC(int chainIndex);

    Chain branchD(int chainIndex);
}
