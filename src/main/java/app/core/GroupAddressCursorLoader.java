/*
 * Loads the members of a group conversation into an in-memory cursor. The projection is the
 * contact detail columns with the first renamed "_id", plus one column
 * "display_group_name_or_address" appended at the end. Each member row is converted with
 * ThreadColumns.toRow, and the query cursor is closed in a finally block after the copy.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import java.util.Arrays;

public class GroupAddressCursorLoader extends AsyncLoader {
    private String addressId;
    private boolean excludeHidden;
    private final long threadId;

    public GroupAddressCursorLoader(final Context context, final String addressId, final long threadId, final boolean excludeHidden) {
        super(context);
        this.addressId = addressId;
        this.excludeHidden = excludeHidden;
        this.threadId = threadId;
    }

    @Override
    public Cursor loadCursor() {
        Assertion.check(BuildFlags.DEBUG && !TextUtils.isEmpty(addressId), "addressId is invalid ");


        Cursor groupCursor = null;
        try {
            // The third argument is the inverse of excludeHidden, so hidden members are requested
            // only when they are not meant to be excluded.
            groupCursor = ContactDataAccess.queryGroupMembers(addressId, threadId, !excludeHidden);

            // Cloned so that renaming the first column does not change the shared constant array.
            final String[] contactSummaryProjection = Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS.clone();
            contactSummaryProjection[0] = "_id";

            final int originalLength = contactSummaryProjection.length;
            String[] myProjection = Arrays.copyOf(contactSummaryProjection, originalLength + 1);
            myProjection[originalLength] = "display_group_name_or_address";

            MatrixCursor contact = new MatrixCursor(myProjection);
            // The first row is added before the loop because moveToValidPosition has already
            // placed the cursor on it. With no rows, the result is an empty cursor that still has
            // the full projection.
            if (SqliteUtils.moveToValidPosition(groupCursor)) {
                contact.addRow(ThreadColumns.toRow(groupCursor));
                while (groupCursor.moveToNext()) {
                    contact.addRow(ThreadColumns.toRow(groupCursor));
                }
            }

            return contact;
        } finally {
            SqliteUtils.closeQuietly(groupCursor);
        }
    }

    @Override
    public Object load() {
        return loadCursor();
    }

}
