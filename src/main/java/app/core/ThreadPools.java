/*
 * Runs background Runnables on two shared cached thread pools picked by index: 0 for
 * normal-priority threads, 1 for maximum-priority threads. Threads are created on demand and named
 * after their pool plus a running count.
 */
package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * The shared background pools: pool 0 for ordinary work, pool 1 for high-priority work.
 */
public final class ThreadPools {

    private static final ExecutorService[] pools = {
            Executors.newCachedThreadPool(new PoolThreadFactory("background", Thread.NORM_PRIORITY)),
            Executors.newCachedThreadPool(new PoolThreadFactory("background-high", Thread.MAX_PRIORITY))
    };

    private ThreadPools() {
    }

    public static Future submit(Runnable task) {
        return submit(0, task);
    }

    /**
     * The pool index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static Future submit(int pool, Runnable task) {
        return pools[pool].submit(task);
    }

    private static final class PoolThreadFactory implements ThreadFactory {
        private final String name;
        private final int priority;
        /**
         * Guarded by the synchronized newThread, so names run background-1, background-2 and so on
         * with no repeats.
         */
        private int count;

        PoolThreadFactory(String name, int priority) {
            this.name = name;
            this.priority = priority;
        }

        @Override
        public synchronized Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, name + "-" + (++count));
            thread.setPriority(priority);
            return thread;
        }
    }
}
