/*
 * Moves tracker preparation onto the main thread: run posts a MainThreadPreparePost, which reads
 * this task's tracker, to a main-looper Handler; posting failures are reported.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

class MainThreadPrepareTask implements Runnable {
    final VideoTrackerHost tracker;

    MainThreadPrepareTask(final VideoTrackerHost tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new MainThreadPreparePost(this));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

    }
}
