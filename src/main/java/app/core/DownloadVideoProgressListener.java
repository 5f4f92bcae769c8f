package app.core;

import android.content.Context;
import android.os.Message;

/**
 * Posts the download progress of a message's video as percent (message 4042, obj a PendingItem
 * holding the conversation item id, the percent and whether the item is a BSM one).
 */
public class DownloadVideoProgressListener implements ProgressListener {

    private final long conversationItemId;
    private final boolean isBsm;
    private int lastPercent = -1;

    /**
     * The context is the service running the download.
     */
    public DownloadVideoProgressListener(Context context, long conversationItemId, boolean isBsm) {
        this.conversationItemId = conversationItemId;
        this.isBsm = isBsm;
    }

    @Override
    public void onProgressChanged(long newPosition, long fileLength) {
        if (fileLength <= 0) {
            return;
        }
        int percent = (int) (newPosition * 100 / fileLength);
        // Only changes of the whole percent are posted.
        if (percent != lastPercent) {
            lastPercent = percent;
            post(percent);
        }
    }

    @Override
    public void onPosition(long position) {
    }

    @Override
    public void onFinished() {
        if (lastPercent != 100) {
            lastPercent = 100;
            post(100);
        }
    }

    private void post(int percent) {
        Message message = Message.obtain();
        message.what = 4042;
        message.obj = new PendingItem(conversationItemId, percent, isBsm);
        EventBus.getInstance().post(message);
    }
}
