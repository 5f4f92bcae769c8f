package com.galvidex.voice.system;

import java.util.concurrent.TimeUnit;

/**
 * Runs tasks after a delay on the voice stack's worker.
 */
public interface ScheduledTaskRunner {
    void schedule(Runnable task, long delay, TimeUnit unit);
}
