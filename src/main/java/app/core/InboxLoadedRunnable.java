package app.core;

import com.galvidex.textfree.call.activities.InboxActivity;

/**
 * The inbox list finished loading: the unread count is counted for the loaded rows.
 */
public class InboxLoadedRunnable extends InboxChangedRunnable {

    public InboxLoadedRunnable(InboxActivity activity) {
        super(activity);
    }
}
