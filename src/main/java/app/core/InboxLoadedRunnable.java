package app.core;

import com.galvidex.textfree.call.activities.InboxActivity;

/**
 * The inbox list finished loading: the unread count is counted for the loaded rows.
 */
public class InboxLoadedRunnable implements Runnable {
    final InboxActivity activity;

    public InboxLoadedRunnable(InboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InboxActivity.refreshUnreadCount(activity);
    }
}
