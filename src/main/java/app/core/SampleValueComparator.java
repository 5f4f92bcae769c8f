/*
 * Orders samples by ascending value; equal values, and NaN against anything, compare as 0.
 */
package app.core;

import java.util.Comparator;

final class SampleValueComparator implements Comparator<SlidingPercentile.Sample> {
    @Override
    public int compare(SlidingPercentile.Sample a, SlidingPercentile.Sample b) {
        return a.value < b.value ? -1 : b.value < a.value ? 1 : 0;
    }
}
