/*
 * Loads, through AsyncLoader, a cursor of the contact rows matching one external address given at
 * construction; load() just returns loadCursor().
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

public class AddressCursorLoader extends AsyncLoader {
    protected String address;

    public AddressCursorLoader(final Context context, final String address) {
        super(context);

        this.address = address;
    }

    @Override
    public Cursor loadCursor() {
        return ContactDataAccess.queryByExternalAddress(address);
    }

    @Override
    public Object load() {
        return loadCursor();
    }
}
