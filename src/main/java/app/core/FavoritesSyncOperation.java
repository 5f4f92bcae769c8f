/*
 * Marks contacts as favorites from a fixed set of keys. before() queries device favorites for
 * those keys, during() collects one id per distinct lookup key and marks those ids as favorites,
 * and after() logs a step. The deviceCursor and favoriteIds fields carry state from the first step
 * to the second.
 */
package app.core;

import android.database.Cursor;

import com.galvidex.textfree.call.contacts.ops.AbstractLocalSyncOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavoritesSyncOperation extends AbstractLocalSyncOperation {

    private final String[] favoriteKeys;
    private Cursor deviceCursor;
    private Map<String, Long> favoriteIds = new HashMap<String, Long>();

    public FavoritesSyncOperation(String[] favoriteKeys) {
        this.favoriteKeys = favoriteKeys;
    }

    @Override
    protected Boolean before() {
        return queryDeviceFavorites();
    }

    @Override
    public Boolean during(Boolean arg) {
        return syncFavorites(arg);
    }

    @Override
    protected Boolean after(Boolean arg) {
        return logResult(arg);
    }

    protected Boolean queryDeviceFavorites() {
        deviceCursor = getDeviceFavorites(favoriteKeys);

        // Always returns false. syncFavorites returns its argument unchanged unless it marks at
        // least one favorite.
        return false;
    }

    public Boolean syncFavorites(Boolean result) {
        if (deviceCursor != null) {
            // Reading stops at the end of the cursor or once the map holds Integer.MAX_VALUE minus
            // the key count.
            while (deviceCursor.moveToNext() && favoriteIds.size() < Integer.MAX_VALUE - favoriteKeys.length) {
                String lookupKey = deviceCursor.getString(3);

                // Keyed on column 3, so a duplicate lookup key keeps the id (column 0) from its
                // first row. Two rows with key "k" and ids 5 then 9 keep 5.
                if (!favoriteIds.containsKey(lookupKey)) {
                    favoriteIds.put(deviceCursor.getString(3), deviceCursor.getLong(0));
                }
            }

            deviceCursor.close();

            // If the cursor is null or no rows match, nothing is marked and the incoming result is
            // returned as is.
            if (favoriteIds.size() > 0) {
                result = true;
                ContactDataAccess.markFavorite(new ArrayList<Long>(favoriteIds.values()), true);
            }
        }

        return result;
    }

    protected Boolean logResult(Boolean arg) {
        timeLogger.logStepWithMessage("handled mark as favorite");

        return arg;
    }

}
