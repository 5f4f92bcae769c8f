/*
 * Records two elapsed-realtime timestamps in milliseconds, one set by markStart and one by
 * markStop.
 */
package app.core;

import android.os.SystemClock;

public class ElapsedTimer {
    public long startTimeMs;
    public long stopTimeMs;
    public void markStart() {startTimeMs = SystemClock.elapsedRealtime();}
    public void markStop() {
        stopTimeMs = SystemClock.elapsedRealtime();
    }

}
