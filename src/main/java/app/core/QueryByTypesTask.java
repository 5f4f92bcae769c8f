package app.core;

import android.database.Cursor;

/**
 * Passes serverSyncState, addressType and e164Only through in this order. The caller closes the returned cursor.
 */
final class QueryByTypesTask implements Task<Cursor> {
    final byte serverSyncState;
    final byte addressType;
    final boolean e164Only;

    QueryByTypesTask(byte serverSyncState, byte addressType, boolean e164Only) {
        this.serverSyncState = serverSyncState;
        this.addressType = addressType;
        this.e164Only = e164Only;
    }

    @Override
    public Cursor execute() {
        return MessagingDatabase.getInstance().getContactAddressesBySyncState(serverSyncState, addressType, e164Only);
    }
}
