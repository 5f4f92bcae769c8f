/*
 * Runs when message 2185 arrives. It clears the loading state if a callback exists, rebuilds the
 * adapter items from the stored auto replies, then resizes the list.
 */
package app.core;

class AutoReplyReloader implements Runnable {
    final ManageAutoRepliesFragment autoReplyFragment;

    AutoReplyReloader(ManageAutoRepliesFragment autoReplyFragment) {
        this.autoReplyFragment = autoReplyFragment;
    }

    @Override
    public void run() {
        if (this.autoReplyFragment.callback != null) {
            this.autoReplyFragment.callback.setLoading(false);
        }
        this.autoReplyFragment.adapter.setItems(this.autoReplyFragment.getItems());
        this.autoReplyFragment.updateRecyclerHeight();
    }
}
