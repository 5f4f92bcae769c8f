/*
 * Runnable posted to the UI thread when message 1004 arrives. It reloads the ad conversation with
 * the progress indicator shown.
 */
package app.core;

class AdConversationRefresher implements Runnable {
    final AdConversationFragment conversationFragment;

    AdConversationRefresher(AdConversationFragment conversationFragment) {
        this.conversationFragment = conversationFragment;
    }

    @Override
    public void run() {
        this.conversationFragment.loadAdConversation(true);
    }
}
