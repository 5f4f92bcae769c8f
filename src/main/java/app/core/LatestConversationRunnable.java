/*
 * Queries the newest conversation row for the call summary's contact and hands the open cursor to
 * LatestConversationLoadedRunnable.
 */
package app.core;

import android.database.Cursor;

class LatestConversationRunnable implements Runnable
{
    final CallSummaryFragment fragment;

    final long timestamp;

    LatestConversationRunnable(CallSummaryFragment w, long l)
    {
        fragment = w;
        timestamp = l;
    }

    @Override
    public void run()
    {
        // Does nothing while the contact has not loaded.
        if (fragment.contact != null){
         Cursor cursor = ContactDataAccess.queryPagedByAddress(fragment.contact.getAddressE164(),
                false, -1L, 0, 1);
        // With a row, the cursor passes open to the next runnable; an empty cursor is closed here.
        if (cursor != null && cursor.moveToFirst())
            fragment.runSafely(new LatestConversationLoadedRunnable(this, cursor));
        else if (cursor != null)
            cursor.close();
        }
    }
}
