/*
 * Copies organization names from device contacts into the app's active contacts. before() opens an
 * app cursor and a device cursor. during() walks the app rows, positions the device cursor on the
 * same contact, and records a new name when the names differ. It records an empty name when the
 * contact has no device row but still stores a name. All changes are written in one batch and both
 * cursors are closed, and after() logs whether anything changed.
 */
package app.core;

import android.database.Cursor;
import android.text.TextUtils;

import com.galvidex.textfree.call.contacts.ops.AbstractLocalSyncOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class OrganizationSyncOperation extends AbstractLocalSyncOperation {

    /**
     * Parallel lists: index i of contactIds pairs with index i of organizationNames, so both must
     * grow together.
     */
    private List<Long> contactIds = new ArrayList<Long>();
    private List<String> organizationNames = new ArrayList<String>();
    private Cursor appCursor;
    private Cursor deviceCursor;

    @Override
    protected Boolean before() {
        return queryCursors();
    }

    @Override
    protected Boolean during(Boolean arg) {
        return syncOrganizationNames(arg);
    }

    @Override
    protected Boolean after(Boolean arg) {
        return logResult(arg);
    }

    protected Boolean queryCursors() {
        deviceCursor = getDeviceOrganizationNames();
        appCursor = ContactDataAccess.queryAllActive();

        // Always returns false; syncOrganizationNames turns it true only when it writes updates.
        return false;
    }

    protected Boolean syncOrganizationNames(Boolean result) {
        try {
            // If either cursor is null the loop is skipped, but the finally block still closes the
            // other one.
            if (appCursor != null && deviceCursor != null) {
                while (appCursor.moveToNext()) {
                    long contactId = appCursor.getLong(1);

                    try {
                        // Column 1 holds the contact id in both cursors. When this returns true,
                        // the device cursor's current row is read as the match.
                        if (pointSortedCursorTo(deviceCursor, 1, contactId)) {    // contact also on device
                            if (hasChangedOrganization()) {                         // organization differs
                                contactIds.add(contactId);
                                organizationNames.add(deviceCursor.getString(3));
                            }
                        } else if (!appCursor.isNull(2)) {                  // gone from device, clear it
                            contactIds.add(contactId);
                            organizationNames.add("");
                        }
                    } catch (Throwable e) {
                        // A failure on one row is logged, reported and checked in debug, and the
                        // loop continues with the next app row.
                        final String errorMessage = "Failed to retrieve organization name for contactId = "
                                + contactId +
                                "  cursorAppOrganizationNames(position) = " + appCursor.getPosition() +
                                " cursorDevOrganizationNames(position) = " + deviceCursor.getPosition();
                        ErrorReporter.getInstance().log(Level.SEVERE, errorMessage);
                        ErrorReporter.report(e);
                        AppLogger.getInstance().log(Level.SEVERE, errorMessage);
                        DebugAssert.check(false, "Failed to retrieve organization name");
                    }
                }

                // Batch write: one update call for all collected pairs, and none when no row
                // changed.
                if (contactIds.size() > 0) {
                    result = true;
                    ContactDataAccess.updateOrganizationNames(contactIds, organizationNames);
                }
            }
        } finally {
            // Runs even when the update throws, so neither cursor stays open.
            SqliteUtils.closeQuietly(appCursor);
            SqliteUtils.closeQuietly(deviceCursor);
        }

        return result;
    }

    protected Boolean logResult(Boolean arg) {
        timeLogger.logStepWithMessage("synced organizationNames = " + arg);

        return arg;
    }

    /**
     * Compares app column 2 with device column 3. For example, "A" and "B" count as changed, and
     * "A" and "A" do not. TextUtils.equals also accepts nulls.
     */
    private boolean hasChangedOrganization() {
        String deviceOrganizationName = SqliteUtils.getStringOrEmpty(deviceCursor, 3);
        String organizationName = SqliteUtils.getStringOrEmpty(appCursor, 2);

        return !TextUtils.equals(organizationName, deviceOrganizationName);
    }
}
