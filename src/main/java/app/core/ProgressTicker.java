package app.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts the time a display ad is held, in steps of the interval, and reports the elapsed
 * milliseconds to its listener on every tick.
 */
public class ProgressTicker {

    public interface TickListener {
        void onProgress(int progress);
    }

    private final TickListener listener;
    final long interval;
    long elapsed;
    Handler handler;
    private TickRunnable runnable;

    public ProgressTicker(TickListener listener, long interval) {
        this.listener = listener;
        this.interval = interval;
    }

    public void start() {
        if (handler != null) {
            return;
        }
        handler = new Handler(Looper.getMainLooper());
        runnable = new TickRunnable(this);
        handler.postDelayed(runnable, interval);
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    void onTick() {
        listener.onProgress((int) elapsed);
    }

    public int getState() {
        return (int) elapsed;
    }
}
