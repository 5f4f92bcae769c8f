/*
 * Chain whose leaf factory returns an EmptyChainLeaf and whose four branch methods each return a
 * new ChainNode, ignoring the index, so every branch behaves like its parent.
 */
package app.core;

class ChainNode implements Chain {

    @Override
    public ChainLeaf newLeaf() {
        return new EmptyChainLeaf();
    }

    @Override
    public Chain branchA(int chainIndex) {
        return new ChainNode();
    }

    @Override
    public Chain branchB(int chainIndex) {
        return new ChainNode();
    }

    @Override
    public Chain branchC(int chainIndex) {
        return new ChainNode();
    }

    @Override
    public Chain branchD(int chainIndex) {
        return new ChainNode();
    }
}
