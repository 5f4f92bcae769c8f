/*
 * Reports whether any item in the list has a server external id for which no conversation item is
 * stored. Items are checked in order, and the check stops at the first miss.
 */
package app.core;

import android.database.Cursor;

import java.util.List;

final class MissingServerIdChecker implements BaseDatabase.Task<Boolean>
{
    final List<ConversationItem> list;
    MissingServerIdChecker(final List<ConversationItem> list)
    {
        this.list = list;
    }
    @Override
    public Boolean execute()
    {
        return hasMissingId();
    }

    public Boolean hasMissingId()
    {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        for(final ConversationItem item : this.list)
        {
            Cursor cursor = null;
            try
            {
                cursor = db.getConversationItemsByServerId(item.getServerExternalId());
                // A null cursor does not count as a miss: only a non-null cursor with zero rows
                // returns true. A list whose ids all match therefore gives false. The finally
                // block still closes the cursor on the early return.
                if(cursor != null && cursor.getCount() == 0)
                {
                    return true;
                }
            } finally
            {
                SqliteUtils.closeQuietly(cursor);
            }
        }

        return false;
    }
}
