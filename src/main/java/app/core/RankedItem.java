/*
 * Groups contact entries under a notification type and orders such groups by their newest entry.
 * The greatest timestamp is computed once in the constructor, so later changes to the list do not
 * change the item's sort position.
 */
package app.core;

import java.util.List;

public class RankedItem implements Comparable {

    private final long maxValue;
    private final List<ContactEntry> items;
    private final PingerNotificationManager.NotificationType rank;

    @Override
    public int compareTo(Object o) {
        return compareByMax((RankedItem) o);
    }

    public RankedItem(List<ContactEntry> items, PingerNotificationManager.NotificationType rank) {
        this.items = items;
        this.rank = rank;
        maxValue = computeMax(items);
    }

    public List<ContactEntry> getItems() {
        return items;
    }

    public PingerNotificationManager.NotificationType getRank() {
        return rank;
    }

    public long getMaxValue() {
        return maxValue;
    }

    /**
     * The search starts from 0, so a null or empty list, or one holding only non-positive
     * timestamps, yields 0.
     */
    private static long computeMax(List<ContactEntry> entries) {
        long maxValue = 0;
        if (entries != null && entries.size() > 0) {
            for (ContactEntry item : entries) {
                if (item.getTimestamp() > maxValue) {
                    maxValue = item.getTimestamp();
                }
            }
        }
        return maxValue;
    }

    /**
     * Sorting is ascending by newest timestamp: an item whose newest entry is 500 sorts before one
     * at 900.
     */
    public int compareByMax(RankedItem item) {
        return (Long.valueOf(getMaxValue()).compareTo(item.getMaxValue()));
    }
}
