package app.core;

import android.os.Message;

/**
 * Our specific callback that refreshes the inbox when a message arrives
 */
class ProductUpdateCallback implements MessageListener {

    /**
     * Our owner
     */
    final InboxFragment owner;

    /**
     * Const
     *
     * @param owner Our owner
     */
    ProductUpdateCallback(final InboxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(BaseTask task, Message message) {
        // Any message triggers a refresh, whatever its content. RefreshTask receives this
        // callback, not the fragment.
        owner.runSafely(new RefreshTask(this));
    }
}
