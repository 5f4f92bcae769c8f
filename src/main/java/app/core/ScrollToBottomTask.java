/*
 * Calls the owning fragment's scrollToBottom each time it runs.
 */
package app.core;

class ScrollToBottomTask implements Runnable {
    final BaseAdvertisementConversationFragment owner;

    ScrollToBottomTask(BaseAdvertisementConversationFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        owner.scrollToBottom();
    }
}
