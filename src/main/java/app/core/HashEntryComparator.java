/*
 * Orders shingle entries for the priority queue in HashManager, keeping a reference to the manager
 * that created it.
 */
package app.core;

import java.util.Comparator;

class HashEntryComparator implements Comparator {
    final HashManager owner;

    HashEntryComparator(HashManager owner) {
        this.owner = owner;
    }

    /*
     * Compares two ShingleEntries. Entries are sorted primarily by rank and secondly by their weight.
     */
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareEntries((ShingleHasher.ShingleEntry) obj1, (ShingleHasher.ShingleEntry) obj2);
    }

    public int compareEntries(ShingleHasher.ShingleEntry entry, ShingleHasher.ShingleEntry otherEntry) {
        // A rank tie falls through to the weight difference, truncated to int, so weights that
        // differ by less than one compare as equal.
        int value = entry.rank - otherEntry.rank;
        if (value == 0) {
            return (int) (entry.weight - otherEntry.weight);
        }
        return value;
    }
}
