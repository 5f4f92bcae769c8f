/*
 * Moves conversation items on from certain message states to their follow-up states. It queries
 * type-1 items in states 1, 7, 10, 13 or 16, rereads each item's current state, and updates items
 * one at a time.
 */
package app.core;

import android.database.Cursor;

import java.util.Collections;

final class ThreadTypeMigrator implements BaseDatabase.Task<Void> {

    @Override
    public Void execute() {
        final Cursor cursor = ContactDataAccess.queryByMessageStates((byte) 1, new byte[] {1, 7, 10, 13, 16});

        // moves each item in one of these states on to its follow-up state
        while (cursor.moveToNext()) {
            final long conversationItemId = cursor.getLong(0);
            // The state is read again for each item rather than taken from the cursor. State 1,
            // and any value the switch does not list, leaves the item unchanged.
            final byte updatedMessageState = ContactDataAccess.getStateByConversationItem(conversationItemId);
            switch (updatedMessageState) {
                case 7:
                    ContactDataAccess.updateMessageState(Collections.singletonList(conversationItemId), (byte) 8); break;
                case 10:
                    ContactDataAccess.updateMessageState(Collections.singletonList(conversationItemId), (byte) 11); break;
                case 13:
                    ContactDataAccess.updateMessageState(Collections.singletonList(conversationItemId), (byte) 15); break;
                case 16:
                    ContactDataAccess.updateMessageState(Collections.singletonList(conversationItemId), (byte) 3); break;
            }
        }
        SqliteUtils.closeQuietly(cursor);
        return null;
    }
}
