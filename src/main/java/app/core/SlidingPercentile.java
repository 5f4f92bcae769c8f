/*
 * Keeps a window of recent weighted samples whose total weight never exceeds maxWeight, and
 * answers weighted percentile queries over it. Adding a sample needs oldest-first order to trim
 * from the front, while a query needs value order. sortOrder records the current order so repeated
 * calls of one kind do not sort again. Removed Sample objects are kept in a five-slot pool for
 * reuse.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class SlidingPercentile {

    @SuppressWarnings("unchecked")
    private static final Comparator<Sample> byIndex = new SampleIndexComparator();

    @SuppressWarnings("unchecked")
    private static final Comparator<Sample> byValue = new SampleValueComparator();
    private
    int sortOrder;
    private final int maxWeight;
    private final Sample[] pool;
    private final ArrayList<Sample> samples;
    private int nextIndex;
    private int totalWeight;
    private int poolSize;

    public SlidingPercentile(int maxWeight) {
        this.maxWeight = maxWeight;
        this.pool = new Sample[5];
        this.samples = new ArrayList<>();
        // -1: unsorted, 1: sorted by index, 0: sorted by value
        this.sortOrder = -1;
    }

    /**
     * @noinspection ConstantConditions
     */
    public void addSample(int weight, float value) {
        // Index order makes get(0) the oldest sample, which trimming relies on.
        sortByIndex();
        Sample newSample;
        if (poolSize > 0) {
            newSample = pool[--poolSize];
        } else {
            newSample = new Sample();
        }
        newSample.index = nextIndex++;
        newSample.weight = weight;
        newSample.value = value;
        samples.add(newSample);
        totalWeight += weight;
        // Trims from the oldest sample. With maxWeight 10 and weights 4 and 5, adding 3 gives 12;
        // the excess is 2, so the oldest sample drops to weight 2 and the total to 10. An oldest
        // sample no heavier than the excess is removed whole.
        while (totalWeight > maxWeight) {
            int excessWeight = totalWeight - maxWeight;
            Sample oldest = samples.get(0);
            if (oldest.weight <= excessWeight) {
                totalWeight -= oldest.weight;
                samples.remove(0);
                // At most five samples are recycled; any further removed ones are discarded.
                if (poolSize < 5) {
                    pool[poolSize++] = oldest;
                }
            } else {
                oldest.weight -= excessWeight;
                totalWeight -= excessWeight;
            }
        }
    }

    public float getPercentile(float queryPosition) {
        sortByValue();
        // With value-sorted weights 2, 3 and 5 (total 10), query 0.5 wants weight 5. The running
        // sum reaches 2 and then 5, so the second sample's value is returned.
        float desiredWeight = queryPosition * totalWeight;
        int accumulatedWeight = 0;
        for (int i = 0; i < samples.size(); i++) {
            Sample sample = samples.get(i);
            accumulatedWeight += sample.weight;
            if (accumulatedWeight >= desiredWeight) {
                return sample.value;
            }
        }

        // Reached when empty, giving NaN, or when a queryPosition above 1 pushes the wanted weight
        // past the total, giving the largest value.
        return samples.isEmpty() ? Float.NaN : samples.get(samples.size() - 1).value;
    }

    private void sortByIndex() {
        if (sortOrder != 1) {
            Collections.sort(samples, byIndex);
            sortOrder = 1;
        }
    }

    private void sortByValue() {
        if (sortOrder != 0) {
            Collections.sort(samples, byValue);
            sortOrder = 0;
        }
    }

    static class Sample {
        public int index;
        public int weight;
        public float value;

        /**
         * Only SlidingPercentile creates samples; the fields stay mutable so pooled objects can be
         * refilled.
         */
        private Sample() {
        }
    }
}
