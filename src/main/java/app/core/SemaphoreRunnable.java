/*
 * Runs a wrapped Runnable and then releases one permit on the given semaphore, which wakes any
 * thread waiting for that work to finish.
 */
package app.core;

import java.util.concurrent.Semaphore;

final class SemaphoreRunnable implements Runnable {
    final Runnable delegate;
    final Semaphore semaphore;

    SemaphoreRunnable(Runnable runnable, Semaphore semaphore) {
        this.delegate = runnable;
        this.semaphore = semaphore;
    }

    public void run() {
        // The release follows run only on a normal return; an exception from the delegate skips
        // it.
        this.delegate.run();
        this.semaphore.release();
    }
}
