package app.core;

import android.support.v4.widget.SwipeRefreshLayout;

import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;

/**
 * Our specific listener for swipe refresh layout
 */
class MinutesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The fragment we use herein to host our view
     */
    final InboxFragment owner;

    /**
     * Const
     *
     * @param owner          The fragment we use herein to host our view
     */
    MinutesRefreshListener(final InboxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        // A pull starts a server fetch, refreshes local data and reloads loader 3 with a restart.
        PingerCommunicationsService.startGetCommunications(TFApplication.getTFApplication().getApplicationContext(), true);
        owner.refreshData();
        owner.loadData(3, true);
        // The spinner is cleared after a fixed 15000 ms (15 s), whether or not the refresh has
        // completed.
        owner.runSafelyDelayed(new StopRefreshRunnable(this), 15000);
    }
}
