/*
 * Clock backed by SystemClock.elapsedRealtime, milliseconds since boot including sleep.
 */
package app.core;

import android.os.SystemClock;

public final class SystemClockSource implements Clock {

    @Override
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
