/*
 * Adapts a success listener to a completion callback: on a successful operation it schedules a
 * CompletionRunnable on the given executor, which then calls the listener there; failed operations
 * are ignored.
 */
package app.core;

import java.util.concurrent.Executor;

class ExecutorListener<TResult> implements CompletionCallback<TResult> {

    /**
     * Shared with CompletionRunnable, which takes it before calling the listener.
     */
    final Object lock = new Object();

    private final Executor executor;

    SuccessListener<? super TResult> listener;

    public ExecutorListener(Executor executor, SuccessListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(Operation<TResult> result) {
        if (!result.isSuccessful()) {
            return;
        }
        // Skips scheduling when no listener is set; the runnable checks again before calling it.
        synchronized (lock) {
            if (listener == null) {
                return;
            }
        }
        executor.execute(new CompletionRunnable(this, result));
    }
}
