/*
 * When run, it opens the swipe layout of the given SwipeViewHolder; the fragment is only stored.
 */
package app.core;

class RefreshAccountsTask implements Runnable {
    final ConversationListFragment fragment;
    final SwipeViewHolder swipeViewHolder;

    RefreshAccountsTask(ConversationListFragment fragment, SwipeViewHolder swipeViewHolder) {
        this.fragment = fragment;
        this.swipeViewHolder = swipeViewHolder;
    }

    @Override
    public void run() {
        this.swipeViewHolder.openSwipeLayout();
    }
}
