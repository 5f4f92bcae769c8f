/*
 * Runs one contact query filtered by a search string and a list of group ids, with the blocked,
 * deleted and favorites filters fixed at construction; the list is kept by reference, so later
 * changes to it show up in the next load.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

public class MultiIdCursorLoader extends AsyncLoader {
    private boolean includeDeleted;
    private boolean includeBlocked;
    private boolean onlyFavorites;
    private List<Long> ids;
    private String query;

    public MultiIdCursorLoader(final Context context, final String query, List<Long> ids, boolean includeBlocked, boolean includeDeleted, boolean onlyFavorites) {
        super(context);

        this.query = query;
        this.includeBlocked = includeBlocked;
        this.ids = ids;
        this.includeDeleted = includeDeleted;
        this.onlyFavorites = onlyFavorites;
    }

    @Override
    public Cursor loadCursor() {
        return ContactDataAccess.queryByAddressAndGroupIds(query, ids, includeBlocked, includeDeleted, onlyFavorites);
    }

    @Override
    public Object load() {
        return loadCursor();
    }
}
