/*
 * Returns an open cursor for the group with this id, passing the flag through unchanged.
 */
package app.core;

import android.database.Cursor;

final class QueryByIdTask implements Task<Cursor> {
    final long id;
    final boolean flag;

    QueryByIdTask(long id, boolean flag) {
        this.id = id;
        this.flag = flag;
    }

    @Override
    public Cursor execute() {
        return MessagingDatabase.getInstance().getGroupById(id, flag);
    }
}
