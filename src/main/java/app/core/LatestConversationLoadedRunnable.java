package app.core;

import android.database.Cursor;

/**
 * A text that came in from the contact after the call started opens their conversation. The
 * cursor, on the contact's latest item, is closed here.
 */
class LatestConversationLoadedRunnable implements Runnable
{
    final LatestConversationRunnable owner;
    final Cursor cursor;

    LatestConversationLoadedRunnable(LatestConversationRunnable owner, Cursor cursor)
    {
        this.owner = owner;
        this.cursor = cursor;
    }

    @Override
    public void run()
    {
        ConversationItem item = new ConversationItem(cursor);
        SqliteUtils.closeQuietly(cursor);
        if (item.getDirection() == 1 && (item.getMethod() == 1 || item.getMethod() == 5)
                && item.getTimestamp() >= owner.timestamp)
        {
            owner.fragment.openCurrentConversation();
        }
    }
}
