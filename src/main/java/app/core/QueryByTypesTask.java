package app.core;

import android.database.Cursor;

/**
 * Passes type1, type2 and flag through in this order. The caller closes the returned cursor.
 */
final class QueryByTypesTask implements Task<Cursor> {
    final byte type1;
    final byte type2;
    final boolean flag;

    QueryByTypesTask(byte type1, byte type2, boolean flag) {
        this.type1 = type1;
        this.type2 = type2;
        this.flag = flag;
    }

    @Override
    public Cursor execute() {
        return MessagingDatabase.getInstance().getContactAddressesBySyncState(type1, type2, flag);
    }
}
