/*
 * start posts a SemaphoreReleaser to the handler and returns the subclass's callback without
 * waiting. The posted check later marks the checker finished only if isAdReady holds, and it
 * releases the semaphore either way.
 */
package app.core;

import java.util.concurrent.Semaphore;

public abstract class BlockingAdChecker extends AdProcess {
    Semaphore semaphore;
    boolean finished;

    public BlockingAdChecker(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    public abstract DisplayableAd createCallback();
    public abstract boolean isAdReady();

    @Override
    public DisplayableAd start() {
        getHandler().post(new SemaphoreReleaser(this));
        return createCallback();
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void cancel() {

    }
}
