package app.core;

import com.galvidex.textfree.call.activities.InboxActivity;

/**
 * Shows a counted number of unread messages in the inbox toolbar.
 */
public class UnreadCountUpdater implements Runnable {
    final InboxActivity activity;
    final Integer count;

    public UnreadCountUpdater(InboxActivity activity, Integer count) {
        this.activity = activity;
        this.count = count;
    }

    @Override
    public void run() {
        // A failed count leaves the counter as it is.
        if (count != null) {
            InboxActivity.getToolbarAvatar(activity).setUnreadCount(count);
        }
    }
}
