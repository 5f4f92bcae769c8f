/*
 * Returns the tertiary contact address cursor open; the caller closes it.
 */
package app.core;

import android.database.Cursor;

final class QueryPendingTask implements Task<Cursor> {
    @Override
    public Cursor execute() {
        return MessagingDatabase.getInstance().getTertiaryContactAddresses();
    }
}
