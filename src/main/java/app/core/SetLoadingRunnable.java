package app.core;

/**
 * Our specific Runnable to set animate-loading state
 */
class SetLoadingRunnable implements Runnable {

    /**
     * The fragment we use herein to host our view
     */
    final InboxFragment owner;

    /**
     * Whether to set loading on or off
     */
    final boolean loading;

    /**
     * Const
     *
     * @param owner          The fragment we use herein to host our view
     * @param loading Whether to set loading on or off
     */
    SetLoadingRunnable(final InboxFragment owner, boolean loading) {
        this.owner = owner;
        this.loading = loading;
    }

    @Override
    public void run() {
        // true turns the loading state on and false turns it off. Each instance applies the value
        // it was built with.
        owner.setLoadingState(loading);
    }
}
