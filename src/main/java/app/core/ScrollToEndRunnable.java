/*
 * Smooth-scrolls the owner's list by Integer.MAX_VALUE pixels to reach its end, skipping the
 * scroll while owner.isLoading is set.
 */
package app.core;

class ScrollToEndRunnable implements Runnable {
    final BaseAdvertisementConversationFragment owner;
    ScrollToEndRunnable(BaseAdvertisementConversationFragment owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        if(!owner.isLoading)
            owner.recyclerView.smoothScrollBy(0, Integer.MAX_VALUE);
    }
}
