/*
 * Holds completion callbacks in a lazily created FIFO queue and hands each one the same operation
 * result when drained. A running flag guarded by the lock lets only one thread drain at a time,
 * and callbacks enqueued during a drain are picked up by that same loop before it stops.
 */
package app.core;

import java.util.ArrayDeque;
import java.util.Queue;

class CallbackQueue<TResult> {

    private boolean running;

    private Queue<CompletionCallback<TResult>> queue;

    private final Object lock = new Object();

    public void drain(Operation<TResult> result) {
        // Only one caller drains at a time; others return at once.
        synchronized (lock) {
            // A null queue means nothing was ever enqueued, so there is nothing to run.
            if (queue == null || running) {
                return;
            }
            running = true;
        }
        while (true) {
            CompletionCallback<TResult> queued;
            synchronized (lock) {
                queued = queue.poll();
                if (queued == null) {
                    running = false;
                    return;
                }
            }
            // Called outside the lock, so a callback can enqueue further callbacks without
            // blocking on it.
            queued.onComplete(result);
        }
    }

    public void enqueue(CompletionCallback<TResult> callback) {
        synchronized (lock) {
            if (queue == null) {
                queue = new ArrayDeque<>();
            }
            queue.add(callback);
        }
    }
}
