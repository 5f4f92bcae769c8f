/*
 * Returns an open cursor of addresses matching the search string.
 */
package app.core;

import android.database.Cursor;

final class QueryByStringTask implements Task<Cursor> {
    final String query;

    QueryByStringTask(String query) {
        this.query = query;
    }

    @Override
    public Cursor execute() {
        return MessagingDatabase.getInstance().searchAddresses(query);
    }
}
