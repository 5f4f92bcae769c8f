/*
 * Moves tracker start onto the main thread: run posts a MainThreadStartPost, which reads this
 * task's tracker, to a main-looper Handler; posting failures are reported.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

class MainThreadStartTask implements Runnable {
    final VideoTrackerHost tracker;

    MainThreadStartTask(final VideoTrackerHost tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new MainThreadStartPost(this));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
