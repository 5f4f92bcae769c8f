/*
 * Passes the query text, the id list and three flags unchanged to the combined contacts-and-groups
 * query. It returns the open cursor for the caller to close.
 */
package app.core;

import android.database.Cursor;

import java.util.List;

final class QueryAddressesTask implements Task<Cursor> {
    final String query;
    final List ids;
    final boolean flagA;
    final boolean flagB;
    final boolean flagC;

    QueryAddressesTask(String query, List ids, boolean flagA, boolean flagB, boolean flagC) {
        this.query = query;
        this.ids = ids;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
    }

    @Override
    public Cursor execute() {
        return MessagingDatabase.getInstance().getContactsAndGroups(query, ids, flagA, flagB, flagC);
    }
}
