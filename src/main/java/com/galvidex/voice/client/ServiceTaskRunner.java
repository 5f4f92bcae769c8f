package com.galvidex.voice.client;

import com.galvidex.voice.system.ScheduledTaskRunner;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The voice service's single worker thread: softphone commands and delayed tasks run on it one at
 * a time, in order.
 */
final class ServiceTaskRunner implements ScheduledTaskRunner {

    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

    @Override
    public void schedule(Runnable task, long delay, TimeUnit unit) {
        if (!mExecutor.isShutdown()) {
            mExecutor.schedule(task, delay, unit);
        }
    }

    /** Lets queued tasks finish but takes no new ones. */
    public void shutdown() {
        mExecutor.shutdown();
    }

    /** Drops queued tasks and interrupts the running one. */
    public void shutdownNow() {
        mExecutor.shutdownNow();
    }
}
