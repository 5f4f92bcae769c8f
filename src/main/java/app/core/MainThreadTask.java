/*
 * Base for UI-thread runnables: run() times the subclass's doRun() and, when it takes 300 ms or
 * more, logs the stack captured at construction so the slow task can be traced to where it was
 * created.
 */
package app.core;

import static app.core.BuildFlags.debug;
import static app.core.DebugChecksBase.check;

import android.os.Looper;

import java.util.logging.Level;

/**
 * Runnable for the UI thread that reports runs taking 300 ms or longer.
 */
public abstract class MainThreadTask implements Runnable {

    private StackTraceElement[] creationStack;

    public MainThreadTask() {
        // Captured at construction because the stack at run time would only show the looper
        // dispatching the task.
        creationStack = Thread.currentThread().getStackTrace();
    }

    @Override
    public final void run() {
        check(debug && Looper.getMainLooper() == Looper.myLooper(), "This should only be used on UI thread.");

        long start = System.currentTimeMillis();
        doRun();
        long elapsed = System.currentTimeMillis() - start;

        if (elapsed >= 300) {
            AppLogger.getInstance().log(Level.SEVERE, "Crashes because of: " + AppConfig.stackFormatter.format(creationStack));
        }
        check(debug && elapsed < 300, "Operation took too long: " + elapsed);
    }

    protected abstract void doRun();
}
