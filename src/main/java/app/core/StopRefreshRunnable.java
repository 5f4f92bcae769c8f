package app.core;

/**
 * Our specific Runnable to stop refreshing our refresh layout
 */
class StopRefreshRunnable implements Runnable {

    /**
     * The listener we use herein to perform refreshes
     */
    final MinutesRefreshListener owner;

    /**
     * Const
     *
     * @param owner          The listener we use herein to perform refreshes
     */
    StopRefreshRunnable(final MinutesRefreshListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Goes through the listener to its InboxFragment. The spinner stops whether or not loading
        // has finished.
        owner.owner.swipeRefreshLayout.setRefreshing(false);
    }
}
