package app.core;

class ScrollToBottomTask implements Runnable {
    final AdvertisementConversationFragment2 owner;

    ScrollToBottomTask(AdvertisementConversationFragment2 fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        // Lets the owner's scrollToBottom be posted as a Runnable.
        owner.scrollToBottom();
    }
}
