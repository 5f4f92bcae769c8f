/*
 * Base for work run on a thread pool: submit or call hands a TaskRunnable to ThreadPools, which
 * records the worker thread and runs doInBackground.
 */
package app.core;

import java.util.concurrent.Future;

@Keep
public abstract class BackgroundTask implements Cancellable {


    private final Runnable runnable = new TaskRunnable(this);


    private boolean highPriority = false;


    // Set by the runnable to the worker thread so that cancel() can interrupt it.
    volatile Thread thread;

    public BackgroundTask() {

    }

    public BackgroundTask(boolean priority) {
        highPriority = priority;
    }


    public abstract void doInBackground();


    public final Future submit() {
        if (highPriority) {
            return ThreadPools.submit(1, runnable);
        }
        return ThreadPools.submit(runnable);
    }


    @Override
    public Object call() {
        return submit();
    }


    public abstract void onCancel();


    @Override
    public final void cancel() {

        onCancel();
        // Reading the volatile field once keeps the null check and the interrupt on the same
        // value; before the runnable starts it is null, so only onCancel runs.
        Thread thread = this.thread;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
