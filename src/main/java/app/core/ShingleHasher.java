package app.core;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * Builds the shingles (runs of consecutive tokens) of a text and keeps the highest ranked ones as the text's
 * sketch.
 */
@Keep
public final class ShingleHasher {

    /**
     * A shingle with its rank (a hash of its text) and weight (where it starts in its line).
     */
    static final class ShingleEntry {
        final String shingle;
        final int rank;
        final long weight;

        ShingleEntry(String shingle, int rank, long weight) {
            this.shingle = shingle;
            this.rank = rank;
            this.weight = weight;
        }
    }

    /**
     * Adds the line's shingles of shingleSize tokens (the whole line when it is shorter) to the queue; the
     * queue's head, the lowest rank, is dropped whenever it holds more than capacity entries. A shingle
     * already in the queue is not added again.
     */
    static void addShingles(String[] tokens, int capacity, int shingleSize, PriorityQueue<ShingleEntry> queue) {
        int count = Math.max(1, tokens.length - shingleSize + 1);
        for (int start = 0; start < count; start++) {
            int end = Math.min(tokens.length, start + shingleSize);
            String shingle = TextUtils.join(" ", Arrays.copyOfRange(tokens, start, end));
            if (contains(queue, shingle)) {
                continue;
            }
            queue.add(new ShingleEntry(shingle, shingle.hashCode() & 0x3fffffff, start));
            if (queue.size() > capacity) {
                queue.poll();
            }
        }
    }

    private static boolean contains(PriorityQueue<ShingleEntry> queue, String shingle) {
        for (ShingleEntry entry : queue) {
            if (entry.shingle.equals(shingle)) {
                return true;
            }
        }
        return false;
    }

    private ShingleHasher() {
    }
}
