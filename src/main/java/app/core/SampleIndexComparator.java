/*
 * Orders samples oldest first by subtracting their insertion indices.
 */
package app.core;

import java.util.Comparator;

final class SampleIndexComparator implements Comparator<SlidingPercentile.Sample> {
    @Override
    public int compare(SlidingPercentile.Sample a, SlidingPercentile.Sample b) {
        return a.index - b.index;
    }
}
