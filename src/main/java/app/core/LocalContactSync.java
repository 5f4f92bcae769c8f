/*
 * Reconciles local device contacts against the app's stored copy in three template steps: before
 * opens both cursors, during compares them row by row and writes additions, updates and deletions,
 * and after logs the step time. Subclasses supply the two cursors and an account type, which
 * decides whether unmatched local rows are filtered against pending contacts. The Boolean passed
 * along the chain tells callers whether cached contacts should be invalidated.
 */
package app.core;

import android.database.Cursor;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.contacts.ops.AbstractLocalSyncOperation;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class LocalContactSync extends AbstractLocalSyncOperation {

    private Cursor serverCursor;
    private Cursor localCursor;

    private ArrayList<Long> toRemoveIds = new ArrayList<>();
    private ArrayList<Long> matchedIds = new ArrayList<>();


    private ArrayList<Integer> addPositions = new ArrayList<>();
    private ArrayList<Integer> updatePositions = new ArrayList<>();

    @Override
    protected Boolean after(Boolean input) {
        return onSyncComplete(input);
    }

    @Override
    protected Boolean before() {
        return loadCursors();
    }

    @Override
    protected Boolean during(Boolean input) {
        return syncContacts(input);
    }

    /**
     * Always returns false, the starting value of the invalidation flag handed to during.
     */
    protected Boolean loadCursors() {
        localCursor = getLocalCursor();
        serverCursor = getServerCursor();
        return false;
    }

    protected Boolean syncContacts(Boolean shouldInvalidateContacts) {
        if (localCursor != null && serverCursor != null) {
            HashMap<Long, Object> pendingContacts = null;
            if (2 == getAccountType()) {
                pendingContacts = loadExistingIds();
            }
            // Each local row either matches a server row by its contact id and is queued for
            // update if its data differs, or is queued for insertion when isMissingFromMap allows
            // it.
            while (localCursor.moveToNext()) {
                final int columnIndex = localCursor.getColumnIndex("data14");
                // Rows tagged IGNORE_SIDELINE_CONTACT in data14 are never added, updated or
                // counted as matched, so any stored copy of them ends up deleted.
                if (columnIndex > -1 && "IGNORE_SIDELINE_CONTACT".equals(localCursor.getString(columnIndex))) {
                    continue;
                }
                localCursor.getString(3);
                long contactId = localCursor.getLong(0);
                if (pointSortedCursorTo(serverCursor, 3, contactId)) {
                    matchedIds.add(serverCursor.getLong(0));
                    if (hasContactChanged()) {
                        updatePositions.add(localCursor.getPosition());
                    }
                } else {
                    if (isMissingFromMap(pendingContacts, localCursor)) {
                        addPositions.add(localCursor.getPosition());
                    }
                }
            }
            // Rewinds so every server id is collected; removing the matched ids leaves only stored
            // rows with no local counterpart, which are deleted.
            serverCursor.moveToPosition(-1);
            while (serverCursor.moveToNext()) {
                toRemoveIds.add(serverCursor.getLong(0));
            }
            toRemoveIds.removeAll(matchedIds);
            if (addPositions.size() > 0 || updatePositions.size() > 0) {
                ContactDataAccess.mergeAddresses(addPositions, updatePositions,
                        localCursor, getAccountType());
                shouldInvalidateContacts = true;
            }
            if (toRemoveIds.size() > 0) {
                ContactDataAccess.deleteByIds(toRemoveIds);
                shouldInvalidateContacts = true;
            }
            // Set only when both cursors were available; both are closed below on either path.
            Preferences.aux.setContactsSynced(true);
        }
        SqliteUtils.closeQuietly(localCursor);
        SqliteUtils.closeQuietly(serverCursor);
        return shouldInvalidateContacts;

    }

    /**
     * Uses the map as a set of the pending contacts' column-1 ids; the values are placeholders.
     */
    private HashMap<Long, Object> loadExistingIds() {
        HashMap<Long, Object> pendingMap = new HashMap<>();
        Cursor pending = ContactDataAccess.queryAllPending();
        if (pending != null) {
            while (pending.moveToNext()) {
                pendingMap.put(pending.getLong(1), new Object());
            }
            SqliteUtils.closeQuietly(pending);
        }
        return pendingMap;
    }

    /**
     * Returns containsKey of the row's column-1 id for account types other than 1 with a loaded
     * map and non-empty cursor, otherwise true. The map is loaded only for type 2, so other types
     * always add; for type 2 with pending id 42, a row with id 42 is added and one with 7 is
     * skipped.
     */
    private boolean isMissingFromMap(HashMap<Long, Object> pendingContacts, Cursor localCursor) {
        return 1 != getAccountType() && pendingContacts != null && localCursor != null && localCursor.getCount() > 0 ?
                pendingContacts.containsKey(localCursor.getLong(1)) : true;
    }

    protected Boolean onSyncComplete(Boolean shouldInvalidateContacts) {
        timeLogger.logStepWithMessage("synced phones");
        return shouldInvalidateContacts;

    }

    /**
     * Null-aware comparison of the formatted local number in column 3 against server column 2,
     * column 4 on both sides, and the photo id in column 5 on both sides.
     */
    private boolean hasContactChanged() {
        String localContactNumber = AppConfig.PhoneNumberFormatter.format(localCursor.getString(3));
        String localAnnoationPhotoId = localCursor.getString(5);
        return (localContactNumber != null && !localContactNumber.equals(serverCursor.getString(2)))
                || (localContactNumber == null && serverCursor.getString(2) != null)
                || localCursor.getInt(4) != serverCursor.getInt(4)
                || (localAnnoationPhotoId != null && !localAnnoationPhotoId.equals(serverCursor.getString(5)))
                || (localAnnoationPhotoId == null && serverCursor.getString(5) != null);
    }

    protected abstract byte getAccountType();

    protected abstract Cursor getServerCursor();

    protected abstract Cursor getLocalCursor();
}
