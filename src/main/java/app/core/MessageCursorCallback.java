/*
 * Passes the cursor captured at bind time to the owning holder's selectionListener when the task
 * completes.
 */
package app.core;

import android.database.Cursor;

class MessageCursorCallback implements BooleanTask.Callback {
    final ConversationItemViewHolder owner;
    final Cursor cursor;

    MessageCursorCallback(final ConversationItemViewHolder owner, final Cursor cursor) {
        this.owner = owner;
        this.cursor = cursor;
    }

    @Override
    public void onComplete() {
        owner.selectionListener.onCursorRow(cursor);
    }
}
