package app.core;

import com.galvidex.textfree.call.activities.InboxActivity;

/**
 * The inbox content changed: the unread count is counted again.
 */
public class InboxChangedRunnable implements Runnable {
    final InboxActivity activity;

    public InboxChangedRunnable(InboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InboxActivity.refreshUnreadCount(activity);
    }
}
