package app.core;

import com.galvidex.textfree.call.activities.InboxActivity;

/**
 * Runs once the inbox has been created: the first unread count.
 */
public class InboxSetupCallback extends InboxChangedRunnable {

    public InboxSetupCallback(InboxActivity activity) {
        super(activity);
    }
}
