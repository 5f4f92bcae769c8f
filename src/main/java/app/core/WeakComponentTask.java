/*
 * UI-thread task that holds its component through a SoftReference and runs onRun only when the
 * subclass's isComponentValid accepts it; otherwise it logs the component's class name and skips
 * the run.
 */
package app.core;

import static app.core.BuildFlags.debug;
import static app.core.DebugChecksBase.check;

import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.logging.Level;

/**
 * Runs on the UI thread only while the referenced component is still valid.
 */
public abstract class WeakComponentTask<T> extends MainThreadTask {

    private final SoftReference<T> componentRef;

    public WeakComponentTask(T component) {
        componentRef = new SoftReference<T>(component);
    }

    @Override
    protected void doRun() {
        check(debug && Looper.myLooper() == Looper.getMainLooper(), "Cannot run on background thread!");

        // get() returns null once the reference is cleared, so isComponentValid can receive null.
        if (isComponentValid(componentRef.get())) {
            onRun();
        } else {
            String name = componentRef.get() != null ? componentRef.get().getClass().getSimpleName() : "null component";
            AppLogger.getInstance().log(Level.SEVERE, "Skipping runnable for component: " + name);
        }
    }

    protected abstract void onRun();

    protected abstract boolean isComponentValid(T component);
}
