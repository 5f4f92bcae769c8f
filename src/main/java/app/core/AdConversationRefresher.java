package app.core;

/**
 * Reloads the ad conversation with progress shown. It is posted to the UI thread when message 1004
 * arrives.
 */
class AdConversationRefresher implements Runnable {
    final AdConversationFragment conversationFragment;

    AdConversationRefresher(AdConversationFragment conversationFragment2) {
        this.conversationFragment = conversationFragment2;
    }

    @Override
    public void run() {
        this.conversationFragment.loadAdConversation(true);
    }
}
