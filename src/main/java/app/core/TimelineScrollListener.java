/*
 * Stops visible holders and sets owner.isLoading while the list moves, then restarts them and
 * clears the flag once scrolling goes idle. ScrollToEndRunnable checks this flag before scrolling.
 */
package app.core;

import android.support.v7.widget.RecyclerView;

class TimelineScrollListener extends RecyclerView.OnScrollListener {
    final BaseAdvertisementConversationFragment owner;
    TimelineScrollListener(BaseAdvertisementConversationFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            owner.startVisibleHolders();
            owner.isLoading = false;
        } else {
            owner.stopVisibleHolders();
            owner.isLoading = true;
        }
    }
}
