package app.core;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handle persistence of impressions.
 */
public class ViewStore {

    /**
     * Checks for a view record.
     *
     * @param context Context.
     * @param reporterId The reporter id.
     * @param placementId The placement id.
     * @return the result of the store operation.
     */
    public static boolean hasView(Context context, String reporterId, String placementId) {

        // Every method acquires the shared store and releases it in finally, so it is released on
        // return and on a thrown exception.
        ViewRateStore store = ViewRateStore.getInstance(context);

        try {
            store.acquire();
            // Returns the insert result and leaves a type 2 record for this pair.
            return store.insertView(reporterId, placementId, 2);
        } finally {
            DbUtils.releaseQuietly(store);
        }
    }

    /**
     * Replaces the type 2 record with type 1 and type 3 records.
     *
     * @param context Context.
     * @param reporterId The reporter id.
     * @param placementId The placement id.
     */
    public static void recordAll(Context context, String reporterId, String placementId) {

        ViewRateStore store = ViewRateStore.getInstance(context);

        try {
            // Type 2 is deleted before types 1 and 3 are inserted, so the pair never holds both
            // the type 2 record and the new ones.
            store.acquire();
            store.deleteView(reporterId, placementId, 2);
            store.insertView(reporterId, placementId, 1);
            store.insertView(reporterId, placementId, 3);
        } finally {
            DbUtils.releaseQuietly(store);
        }
    }

    /**
     * Replaces the type 2 record with a type 1 record.
     *
     * @param context Context.
     * @param reporterId The reporter id.
     * @param placementId The placement id.
     */
    public static void recordViewAndClick(Context context, String reporterId, String placementId) {

        ViewRateStore store = ViewRateStore.getInstance(context);

        try {
            store.acquire();
            store.deleteView(reporterId, placementId, 2);
            store.insertView(reporterId, placementId, 1);
        } finally {
            DbUtils.releaseQuietly(store);
        }
    }

    /**
     * Removes the type 2 record.
     *
     * @param context Context.
     * @param reporterId The reporter id.
     * @param placementId The placement id.
     */
    public static void recordView(Context context, String reporterId, String placementId) {

        ViewRateStore store = ViewRateStore.getInstance(context);

        try {
            store.acquire();
            store.deleteView(reporterId, placementId, 2);
        } finally {
            DbUtils.releaseQuietly(store);
        }
    }

    /**
     * Changes type 2 records to type 1.
     *
     * @param context Context.
     * @return the result of the store operation.
     */
    public static boolean hasViewAndClick(Context context) {
        ViewRateStore store = ViewRateStore.getInstance(context);

        try {
            store.acquire();
            // Converts type 2 records for every reporter and placement, not just one pair.
            return store.updateViewType(2,
                    1);
        } finally {
            DbUtils.releaseQuietly(store);
        }

    }

    /**
     * Returns all the impressions in the database
     *
     * @param context Context.
     * @return the impressions in the database.
     */
    public static List<ViewRate> getRecords(Context context) {
        ViewRateStore store = ViewRateStore.getInstance(context);
        List<ViewRate> viewRate = new ArrayList<>();
        Cursor cursor = null;

        try {
            store.acquire();
            cursor = store.queryViews();
            Map<String, Map<String, ViewCounts>> viewCountMap = new HashMap<>();
            // An empty cursor yields an empty list.
            while (cursor.moveToNext()) {
                // Column indexes 1 to 3 depend on the column order that queryViews returns.
                String reporterId = cursor.getString(1);
                String placementId = cursor.getString(2);
                int type = cursor.getInt(3);

                Map<String, ViewCounts> placementMap = viewCountMap.get(reporterId);
                if (placementMap == null) {
                    placementMap = new HashMap<>();
                    viewCountMap.put(reporterId, placementMap);
                }

                // The entry is created before the type check, so a pair with only type 2 rows
                // still appears, with both counts at 0.
                ViewCounts viewCounts = placementMap.get(placementId);
                if (viewCounts == null) {
                    viewCounts = new ViewCounts();
                    placementMap.put(placementId, viewCounts);
                }

                switch (type) {
                    case 1:
                        viewCounts.typeOneCount++;
                        break;
                    case 3:
                        viewCounts.typeThreeCount++;
                        break;
                    // Type 2 and unknown types are logged and not counted.
                    default:
                        Preconditions2.logIfDebug(BuildFlags.DEBUG, "Invalid view type: " + type);
                }
            }


            for (Map.Entry<String, Map<String, ViewCounts>> entry : viewCountMap.entrySet()) {
                for (Map.Entry<String, ViewCounts> placementEntry : entry.getValue().entrySet()) {
                    ViewCounts value = placementEntry.getValue();
                    viewRate.add(new ViewRate(entry.getKey(), placementEntry.getKey(),
                            value.typeOneCount, value.typeThreeCount));
                }
            }
        } finally {
            // The cursor is closed before the store is released.
            DbUtils.closeQuietly(cursor);
            DbUtils.releaseQuietly(store);
        }

        return viewRate;
    }

    /**
     * Deletes the records other than type 2.
     *
     * @param context Context.
     * @return the result of the store operation.
     */
    public static boolean hasRecords(Context context) {
        ViewRateStore store = ViewRateStore.getInstance(context);

        try {
            store.acquire();
            // Type 2 records survive this delete.
            return store.deleteExcludingType2();
        } finally {
            DbUtils.releaseQuietly(store);
        }

    }

    private static class ViewCounts {
        private int typeOneCount = 0;
        private int typeThreeCount = 0;
    }
}
