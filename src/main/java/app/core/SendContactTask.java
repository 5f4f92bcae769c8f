/*
 * Runnable that opens a conversation with the parent task's address and display name through the
 * parent fragment's activity.
 */
package app.core;

class SendContactTask implements Runnable {
    final SendContactToConversationTask parent;

    SendContactTask(final SendContactToConversationTask task) {
        this.parent = task;
    }

    @Override
    public void run() {
        AppConfig.PurchaseLoggerLocator.startConversation(this.parent.fragment.getActivity(), this.parent.address,
                this.parent.displayName, null, false);
    }
}
