/*
 * Returns an open cursor of purchases in the given state.
 */
package app.core;

import android.database.Cursor;

final class QueryByTypeTask implements Task<Cursor> {
    final byte type;

    QueryByTypeTask(byte type) {
        this.type = type;
    }

    @Override
    public Cursor execute() {
        return MessagingDatabase.getInstance().getPurchasesByState(type);
    }
}
