/*
 * Sends one BsmReportRequest with tracking event MESSAGE for each message row visible in the
 * item's list. Each request carries the item's thread id and that row's backend id. The visible
 * range and each id are logged.
 */
package app.core;

import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;

class MarkVisibleMessagesReadRunnable implements Runnable
{
    final ContactAwareItem fragment;

    MarkVisibleMessagesReadRunnable(ContactAwareItem n)
    {
        fragment = n;
    }

    @Override
    public void run()
    {
        // Positions are read before the activity check. A value of -1 means the list shows no
        // item.
        int firstVisiblePosition = ((LinearLayoutManager) fragment.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisiblePosition = ((LinearLayoutManager) fragment.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        AppLogger.getInstance().info("AdvertisementConversationFragment: firstVisiblePosition = " + firstVisiblePosition);
        AppLogger.getInstance().info("AdvertisementConversationFragment: lastVisiblePosition = " + lastVisiblePosition);
        // Stops if the activity is gone or finishing, or if nothing is visible.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || firstVisiblePosition == -1)
            return;

        // The range is inclusive: first 3 and last 5 send reports for rows 3, 4 and 5.
        for (; firstVisiblePosition <= lastVisiblePosition; firstVisiblePosition++)
        {
            Cursor cursor = fragment.adapter.getCursor(firstVisiblePosition);
            Assertions.checkArgument(BuildFlags.DEBUG && cursor != null, "Cursor is null, This shouldn't happen.");
            // Column 1 of the adapter's cursor for that row is used as the backend id in the
            // report.
            String messageBackendId = cursor.getString(1);
            AppLogger.getInstance().info("AdvertisementConversationFragment: MESSAGE" + " threadId = " + fragment.threadId
                    + ", messageBackendId = " + messageBackendId);
            new BsmReportRequest(BsmReportRequest.TrackingEvent.MESSAGE, fragment.threadId, messageBackendId).send();
        }
    }
}
