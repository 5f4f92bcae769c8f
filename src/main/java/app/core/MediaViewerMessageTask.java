package app.core;

import android.os.Message;

/**
 * Our specific task to handle a received download progress message
 */
class MediaViewerMessageTask implements Runnable {

    /**
     * Our owner
     */
    final MediaViewerFragment owner;

    /**
     * The message we received
     */
    final Message message;

    /**
     * Const
     *
     * @param owner   Our owner
     * @param message The message
     */
    MediaViewerMessageTask(final MediaViewerFragment owner, final Message message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        // Messages whose obj is null or not a PendingItem are ignored.
        if (message.obj != null &&
                message.obj instanceof PendingItem) {

            final PendingItem pendingItem = (PendingItem) message.obj;

            // -1 can never match below, because the check requires a timestamp above 0. With no
            // media object, no progress is applied.
            long itemId = -1;

            if (owner.mediaObject != null) {
                itemId = owner.mediaObject.getItemId();
            }
            AppLogger.getInstance().info("DOWNLOAD ON FULL MEDIA my id = " + itemId);
            AppLogger.getInstance().info("DOWNLOAD ON FULL MEDIA received id = " + pendingItem.getTimestamp());
            // continue only if ours and item in download is of same type
            if (owner.mediaObject != null && owner.mediaObject.isBSM() == pendingItem.isFlagged() &&
                    pendingItem.getTimestamp() > 0l && pendingItem.getTimestamp() == itemId) {

                // The pending item's count is used as the progress value.
                owner.playView.setProgress(pendingItem.getCount());
            }
        }
    }
}
