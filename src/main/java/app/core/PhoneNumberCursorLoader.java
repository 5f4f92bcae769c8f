/*
 * Loads the contact rows for one phone number through queryByAddressId; the number is fixed at
 * construction, and load() just returns loadCursor().
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

public class PhoneNumberCursorLoader extends AsyncLoader {
    private final String phoneNumber;

    public PhoneNumberCursorLoader(final Context context, final String phoneNumberId) {
        super(context);
        phoneNumber = phoneNumberId;
    }

    @Override
    public Cursor loadCursor() {
        return ContactDataAccess.queryByAddressId(phoneNumber);
    }

    @Override
    public Object load() {
        return loadCursor();
    }
}
