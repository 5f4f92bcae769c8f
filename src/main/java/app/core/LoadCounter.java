/*
 * Holds two counters for one slot id under a lock: update replaces both and reports this counter,
 * and toBundle copies them out under the keys pmnli and pmnll.
 */
package app.core;

import android.os.Bundle;

@Keep
public class LoadCounter {


    private int impressions;


    private int loads;


    private final String slotId;


    private final Reporter reporter;


    private final Object lock = new Object();


    public LoadCounter(String slotId) {
        this(AdGlobals.getReporter(), slotId);
    }


    LoadCounter(Reporter reporter, String slotId) {
        this.reporter = reporter;
        this.slotId = slotId;
    }


    public Bundle toBundle() {
        synchronized (lock) {
            Bundle bundle = new Bundle();
            bundle.putInt("pmnli", impressions);
            bundle.putInt("pmnll", loads);
            return bundle;
        }
    }


    public void update(int impressions, int loads) {
        synchronized (lock) {
            this.impressions = impressions;
            this.loads = loads;
            // Reporting inside the lock means the reporter sees both values from this update,
            // never a mix with a concurrent one.
            reporter.report(slotId, this);
        }
    }
}
