package app.core;

import com.galvidex.textfree.call.activities.InboxActivity;

/**
 * Runs once the inbox has been created: the first unread count.
 */
public class InboxSetupCallback implements Runnable {
    final InboxActivity activity;

    public InboxSetupCallback(InboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InboxActivity.refreshUnreadCount(activity);
    }
}
