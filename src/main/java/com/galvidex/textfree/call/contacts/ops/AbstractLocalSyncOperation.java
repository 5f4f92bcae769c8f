package com.galvidex.textfree.call.contacts.ops;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.galvidex.ppa.R;

import app.core.AbstractSyncOperation;
import app.core.AppLogger;
import app.core.ComponentAnnotation;
import app.core.ContactDataAccess;
import app.core.ContactProjections;

/**
 * Base operation for syncing the device contacts. Provides the queries of the device contact data.
 */
@ComponentAnnotation
public class AbstractLocalSyncOperation extends AbstractSyncOperation<Boolean> {
    /**
     * ContentResolver instance used to fetch the contact data.
     */
    protected ContentResolver resolver;
    /**
     * Type of the app's sync account.
     */
    protected String accountType;
    /**
     * Name of the app's sync account.
     */
    protected String accountName;

    /**
     * Must run before any query method, since the resolver and account values are set only here.
     */
    @Override
    public AbstractSyncOperation initialize(Context context, AppLogger.StepTimer timeLogger) {
        super.initialize(context, timeLogger);
        resolver = context.getContentResolver();
        accountType = context.getString(R.string.contact_sync_account_type);
        accountName = context.getString(R.string.contact_sync_account_name);
        return this;
    }

    /**
     * Fetches phone addresses of the user.
     *
     * @return Phone addresses.
     */
    protected final Cursor getDevicePhoneAddresses() {
        // Skips rows whose column at index 3 of the projection is null or empty; ordered by _id
        // ascending.
        return resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            ContactProjections.PROJECTION_DATA_FULL,
            ContactProjections.PROJECTION_DATA_FULL[3] + " IS NOT NULL AND "
                + ContactProjections.PROJECTION_DATA_FULL[3] + " != ''",
            null,
            BaseColumns._ID + " ASC");
    }

    /**
     * Fetches Email addresses of the user.
     *
     * @return Cursor of Email addresses.
     */
    protected final Cursor getDeviceEmailAddresses() {
        return resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            ContactProjections.PROJECTION_DATA,
            ContactProjections.PROJECTION_DATA[3] + " IS NOT NULL AND "
                + ContactProjections.PROJECTION_DATA[3] + " != ''",
            null,
            BaseColumns._ID + " ASC");
    }

    /**
     * Fetches custom mimetypes of the user
     *
     * @return Cursor of the data rows with the given mimetype.
     */
    protected final Cursor getDeviceCustomMimetypes(String mimeType) {
        // The mimetype is bound as an argument; rows come ordered by data15.
        final String[] queryArgs = new String[]{mimeType};
        return resolver.query(ContactsContract.Data.CONTENT_URI,
            ContactProjections.PROJECTION_DATA15,
            "mimetype = ? ",
            queryArgs,
            "data15 ASC");
    }

    /**
     * Fetches names of device contacts.
     *
     * @return Cursor of name rows of device contacts, ordered by contact id.
     */
    protected final Cursor getDeviceContactNames() {
        //arg name and max db id
        ContactProjections.ARGS_NAME_MIME[ContactProjections.ARGS_NAME_MIME.length - 1] = String.valueOf(ContactDataAccess.getMaxId());
        // Uses the max contact id just written into the last slot of the shared ARGS_NAME_MIME
        // array as the upper bound for contact_id.
        return resolver.query(ContactsContract.Data.CONTENT_URI,
            ContactProjections.PROJECTION_NAME_DATA,
            "mimetype = ? AND contact_id <= ?",
            ContactProjections.ARGS_NAME_MIME,
            "contact_id ASC");
    }

    /**
     * Fetches picture rows of device contacts up to the max known contact id.
     *
     * @return Cursor of picture rows, ordered by contact id.
     */
    protected final Cursor getDeviceContactPictures() {
        // The four placeholders take ARGS_PHOTO_MIME in order, and its last slot is set to the max
        // contact id just before.
        ContactProjections.ARGS_PHOTO_MIME[ContactProjections.ARGS_PHOTO_MIME.length - 1] = String.valueOf(ContactDataAccess.getMaxId());
        return resolver.query(ContactsContract.Data.CONTENT_URI,
            ContactProjections.PROJECTION_VERSION,
            "mimetype = ? AND IFNULL(data15, ?) != ? AND contact_id <= ?",
            ContactProjections.ARGS_PHOTO_MIME,
            "contact_id ASC");
    }

    /**
     * Fetches all starred phone addresses of the device, except the given ids.
     *
     * @return Cursor of starred phone addresses.
     */
    protected final Cursor getDeviceFavorites(String[] alreadyExcludedIdsForFavorite) {
        String selection = "starred = 1 ";
        String[] selectionArgs = null;

        // With null or empty exclusions the query has no arguments. Otherwise each id gets its own
        // placeholder, e.g. three ids give "_id NOT IN (?, ?, ?)" with three arguments.
        if (alreadyExcludedIdsForFavorite != null && alreadyExcludedIdsForFavorite.length > 0) {
            // The excluded ids are bound as arguments
            String[] placeholders = new String[alreadyExcludedIdsForFavorite.length];
            selectionArgs = new String[alreadyExcludedIdsForFavorite.length];
            for (int i = 0; i < alreadyExcludedIdsForFavorite.length; i++) {
                placeholders[i] = "?";
                selectionArgs[i] = String.valueOf(alreadyExcludedIdsForFavorite[i]);
            }
            selection = "starred = 1  AND _id NOT IN (" +
                TextUtils.join(", ", placeholders) + ")";
        }

        return resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            ContactProjections.PROJECTION_DATA_FULL,
            selection,
            selectionArgs,
            BaseColumns._ID + " ASC");
    }

    protected final Cursor getDeviceOrganizationNames() {
        // Same max-contact-id bound as names and pictures.
        ContactProjections.ARGS_ORGANIZATION_MIME[ContactProjections.ARGS_ORGANIZATION_MIME.length - 1] = String.valueOf(ContactDataAccess.getMaxId());
        return resolver.query(ContactsContract.Data.CONTENT_URI,
            ContactProjections.PROJECTION_DATA1,
            "mimetype = ? AND contact_id <= ?",
            ContactProjections.ARGS_ORGANIZATION_MIME,
            "contact_id ASC");
    }

    /**
     * Moves a cursor sorted in ascending order by the given column to the row holding the given value,
     * stepping forwards or backwards from the current position.
     *
     * @param listCursor       Cursor sorted in ASC order by the compared column.
     * @param dataColumnIndex  Index of the column in the given cursor used for the comparison.
     * @param alreadyExistsTag The value to look for.
     * @return True if the cursor now points to a row with the given value.
     */
    protected static boolean pointSortedCursorTo(Cursor listCursor, int dataColumnIndex, long alreadyExistsTag) {
        // A cursor before the first row starts at the first row, and one after the last row starts
        // at the last row. An empty cursor returns false.
        if (!listCursor.isBeforeFirst() || listCursor.moveToFirst()) {
            if (!listCursor.isAfterLast() || listCursor.moveToLast()) {
                int diff, prevDiff = 0;
                // Steps backwards while the value is smaller than the row and forwards while it is
                // larger. A change of direction means the value lies between two neighbours and is
                // absent. Example: rows 2, 5, 9 at 9 with value 6 move back to 5, then turn
                // forward and return false. Stepping past either end also returns false.
                while (!listCursor.isAfterLast() && !listCursor.isBeforeFirst()) {
                    // signum reduces the difference to -1, 0 or 1 for the switch.
                    diff = (int) Math.signum(alreadyExistsTag - listCursor.getLong(dataColumnIndex));
                    switch (diff) {
                        case -1:
                            if (prevDiff == 1) {
                                return false;
                            }
                            listCursor.moveToPrevious();
                            break;
                        case 0:
                            return true;
                        case 1:
                            if (prevDiff == -1) {
                                return false;
                            }
                            listCursor.moveToNext();
                            break;
                    }
                    prevDiff = diff;
                }
            }
        }
        return false;
    }
}
