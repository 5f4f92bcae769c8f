/*
 * Builds an in-memory cursor of the contacts in one group, leaving out the signed-in user.
 * loadCursor() copies the summary projection, swaps its first column for "_id" and appends
 * "is_current_user", then reads the group's rows and reshapes each one through buildRow() into a
 * MatrixCursor. The source cursor is closed in a finally block, and only the MatrixCursor is
 * returned to the caller.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.galvidex.textfree.call.app.TFService;

import java.util.ArrayList;
import java.util.Arrays;

public class ContactListCursorLoader extends AsyncLoader {
    /**
     * Number of summary columns, not counting the extra flag column appended in loadCursor().
     */
    public static final int columnCount = Projections.ContactSummaryProjection.CONTACT_SUMMARY_COLUMNS.length;

    private long profileId;

    public ContactListCursorLoader(final Context context, long profileId) {
        super(context);
        this.profileId = profileId;
    }


    @Override
    public Cursor loadCursor() {
        // The constant array is copied into a mutable list so it is left unchanged. Removing index
        // 0 and then inserting at 0 keeps every other column in place, so a summary of N columns
        // gives a cursor of N+1 columns, with "_id" first and "is_current_user" last.
        ArrayList<String> projection = new ArrayList<>(Arrays.asList(Projections.ContactSummaryProjection.CONTACT_SUMMARY_COLUMNS));
        projection.add("is_current_user");
        projection.remove(0); // replace the first column with "_id"
        projection.add(0, "_id");

        MatrixCursor contactCursor = new MatrixCursor(projection.toArray(new String[projection.size()]));
        Cursor dataCursor = null;
        try {
            // The signed-in user's number is normalized before the lookup so it matches the stored
            // address form. Rows whose user id equals the result are skipped below.
            long currentUserId = ContactDataAccess.getIdByAddress(AppConfig.PhoneNumberFormatter.normalize(TFService.getTFInstance().getProfile().getPingerNumber()));

            dataCursor = ContactDataAccess.queryByGroupId(profileId);

            while (dataCursor.moveToNext()) {
                // Column 2 of the group rows holds the user id that is compared with the signed-in
                // user's id.
                final long id = dataCursor.getLong(2);
                if (id != currentUserId) {
                    contactCursor.addRow(ContactListCursorLoader.buildRow(dataCursor.getLong(0),
                            dataCursor.getLong(1),
                            id,
                            dataCursor.getString(3),
                            dataCursor.getString(4),
                            dataCursor.getString(5),
                            id == currentUserId,
                            dataCursor.getString(8)));
                }
            }
        } finally {
            // Runs even when the query or a read throws; dataCursor may still be null here if the
            // query never returned.
            SqliteUtils.closeQuietly(dataCursor);
        }

        return contactCursor;
    }

    @Override
    public Object load() {
        return loadCursor();
    }

    /**
     * Lays out one row to match the projection built in loadCursor(): indexes 0 to 5 come from the
     * arguments, the flag goes at index N (the summary column count) as 1 or 0, and the picture
     * URL goes at index 8.
     */
    public static Object[] buildRow(long id, long contactId, long userId, String address, String firstName, String lastName, boolean isCurrentUser, String imageUrl) {
        Object[] row = new Object[Projections.ContactSummaryProjection.CONTACT_SUMMARY_COLUMNS.length + 1]; // One more to account for is current user
        row[0] = id;
        row[1] = contactId;
        row[2] = userId;
        row[3] = address;
        row[4] = firstName;
        row[5] = lastName;
        row[Projections.ContactSummaryProjection.CONTACT_SUMMARY_COLUMNS.length] = isCurrentUser ? 1 : 0;
        row[8] = imageUrl;
        return row;
    }
}
