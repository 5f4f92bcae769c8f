/*
 * Keeps the first and last names stored on local rows in step with the names read from the device
 * contacts. before() opens a device cursor and a local cursor into two fields. during() walks the
 * local rows, collects each one whose names differ from the device or whose device entry is gone,
 * and writes them all in one updateContactNames call. after() logs the result. The cursors are
 * shared state, so openCursors must run before applyNameChanges, which closes both.
 */
package app.core;

import android.database.Cursor;
import android.util.Pair;

import com.galvidex.textfree.call.contacts.ops.AbstractLocalSyncOperation;

import java.util.ArrayList;
import java.util.List;

public class ContactNamesSyncOperation extends AbstractLocalSyncOperation {

    private List<Long> ids = new ArrayList<>();
    private List<Byte> types = new ArrayList<>();
    private List<Pair<String, String>> pairs = new ArrayList<>();
    private Cursor deviceCursor;
    private Cursor localCursor;

    @Override
    protected Boolean before() {
        return openCursors();
    }

    @Override
    protected Boolean during(final Boolean input) {
        return applyNameChanges(input);
    }

    @Override
    protected Boolean after(final Boolean input) {
        return logResult(input);
    }

    protected Boolean openCursors() {
        deviceCursor = getDeviceContactNames();
        localCursor = ContactDataAccess.queryAllGroups();

        // Returns false so during() starts from "nothing changed"; only a batch write below turns
        // the result true.
        return false;
    }

    protected Boolean applyNameChanges(final Boolean input) {
        Boolean changed = input;

        // If either cursor is null, no rows are compared, but both cursors are still closed below
        // and the incoming result is returned unchanged.
        if (localCursor != null && deviceCursor != null) {
            while (localCursor.moveToNext()) {
                final long id = localCursor.getLong(1);

                // Only a true result from pointSortedCursorTo(deviceCursor, 1, id) leads to a name
                // comparison; false treats this id as gone from the device.
                if (pointSortedCursorTo(deviceCursor, 1, id)) {
                    if (namesChanged()) {
                        ids.add(id);
                        // add the device names first
                        pairs.add(Pair.create(deviceCursor.getString(3), deviceCursor.getString(4)));
                        // next add the original type
                        types.add((byte) localCursor.getInt(2));
                    }
                } else {
                    // A row with no device entry whose stored first and last names are both
                    // already null has nothing to clear, so it is skipped.
                    if (localCursor.isNull(3) && localCursor.isNull(4)) {
                        continue;
                    }

                    // ids, pairs and types grow together, so index i of each list describes the
                    // same contact for the batch update.
                    ids.add(id);
                    // the contact has no device names any more
                    pairs.add(Pair.create("", ""));
                    // next add the original type
                    types.add((byte) localCursor.getInt(2));
                }
            }

            if (ids.size() > 0) {
                changed = true;
                ContactDataAccess.updateContactNames(ids, pairs, types);
            }
        }

        SqliteUtils.closeQuietly(localCursor);
        SqliteUtils.closeQuietly(deviceCursor);

        return changed;
    }

    protected Boolean logResult(final Boolean input) {
        timeLogger.logStepWithMessage("synced names = " + input);

        return input;
    }

    /**
     * Compares columns 3 and 4 of both current rows. For example, local "Ann"/"Lee" against device
     * "Ann"/"Li" returns true because the last names differ.
     */
    private boolean namesChanged() {
        final String firstDevice = SqliteUtils.getStringOrEmpty(deviceCursor, 3);
        final String lastDevice = SqliteUtils.getStringOrEmpty(deviceCursor, 4);
        final String firstLocal = SqliteUtils.getStringOrEmpty(localCursor, 3);
        final String lastLocal = SqliteUtils.getStringOrEmpty(localCursor, 4);

        return !firstLocal.equals(firstDevice) || !lastLocal.equals(lastDevice);
    }
}
