/*
 * Picks one contact query from whichever identifiers were supplied, in a fixed order: a positive
 * group id first, then a positive contact id with no address and no name, then a non-empty
 * address, and last the display name.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public class ContactLookupLoader extends AsyncLoader {

    private long contactId;
    private long groupId;
    private String displayName;
    private String address;


    public ContactLookupLoader(Context context, long contactId, long groupId, String address, String displayName) {
        super(context);

        this.contactId = contactId;
        this.groupId = groupId;
        this.address = address;
        this.displayName = displayName;
    }

    @Override
    public Cursor loadCursor() {

        if (groupId > 0) {
            return ContactDataAccess.queryByConversationId(groupId);
        }

        // The contact id is used only when address and name are both empty; if either one is set,
        // even a positive id falls through to the checks below.
        if (contactId > 0 && TextUtils.isEmpty(address) && TextUtils.isEmpty(displayName)) {
            // We have a contact id
            return ContactDataAccess.queryByContactId(contactId);
        }

        if (!TextUtils.isEmpty(address)) {
            // No id but we have an address
            return ContactDataAccess.queryByName(address);
        }

        // Reached only with an empty address, so the display name, which may itself be empty, is
        // the only key left.
        return ContactDataAccess.queryByTag(displayName);

    }

    @Override
    public Object load() {
        return loadCursor();
    }
}
