/*
 * Keeps app picture versions in step with device contact pictures. The app cursor is walked and
 * the device cursor is positioned on the same contact id. When the versions differ, the device
 * version is recorded. A contact with no device row and a nonzero app version is reset to 0. All
 * pairs are then written in one update and both cursors are closed.
 */
package app.core;

import android.database.Cursor;
import android.util.Pair;

import com.galvidex.textfree.call.contacts.ops.AbstractLocalSyncOperation;

import java.util.ArrayList;
import java.util.List;

public class PicturesSyncOperation extends AbstractLocalSyncOperation {

    /**
     * Each pair is a contact id and the picture version to store for it.
     */
    private List<Pair<Long, Integer>> pendingPictures = new ArrayList<Pair<Long, Integer>>();
    private Cursor appCursor;
    private Cursor deviceCursor;

    @Override
    protected Boolean before() {
        return queryCursors();
    }

    @Override
    protected Boolean during(Boolean arg) {
        return syncPictures(arg);
    }

    @Override
    protected Boolean after(Boolean arg) {
        return logResult(arg);
    }

    protected Boolean queryCursors() {
        deviceCursor = getDeviceContactPictures();
        appCursor = ContactDataAccess.queryAllWithSync();

        return false;
    }

    protected Boolean syncPictures(Boolean result) {
        if (appCursor != null && deviceCursor != null) {
            while (appCursor.moveToNext()) {
                long contactId = appCursor.getLong(1);

                if (pointSortedCursorTo(deviceCursor, 1, contactId)) {
                    int devPictureVersion = deviceCursor.getInt(3);

                    // For example, app version 3 and device version 4 queue the pair (id, 4).
                    if (hasChangedPicture()) {
                        pendingPictures.add(Pair.create(appCursor.getLong(1), devPictureVersion));
                    }

                    // A matched contact never reaches the reset-to-0 branch below.
                    continue;
                }

                // Unmatched contacts with app version 0 need no change and are skipped.
                if (appCursor.getLong(2) != 0) {
                    pendingPictures.add(Pair.create(appCursor.getLong(1), 0));
                }
            }

            if (pendingPictures.size() > 0) {
                result = true;
                ContactDataAccess.updatePictureVersions(pendingPictures);
            }
        }

        // Closed after the loop whether or not either cursor was null.
        SqliteUtils.closeQuietly(appCursor);
        SqliteUtils.closeQuietly(deviceCursor);

        return result;
    }

    protected Boolean logResult(Boolean arg) {
        timeLogger.logStepWithMessage("synced pictures = " + arg);

        return arg;
    }

    /**
     * Column 2 of the app cursor is compared with column 3 of the device cursor at their current
     * rows.
     */
    private boolean hasChangedPicture() {
        return appCursor.getInt(2) != deviceCursor.getInt(3);
    }
}
