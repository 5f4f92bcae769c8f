/*
 * Immutable holder that pairs a timestamp with a count and a flag, all fixed at construction
 * because there are no setters.
 */
package app.core;

public class PendingItem {

    private long timestamp;
    private int count;
    private boolean flagged;

    public PendingItem(long timestamp, int count, boolean flagged) {
        this.timestamp = timestamp;
        this.count = count;
        this.flagged = flagged;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    public boolean isFlagged() {
        return flagged;
    }

}
