/*
 * Posted by BlockingAdChecker.start. It sets finished only when isAdReady holds and releases the
 * semaphore in every case.
 */
package app.core;

class SemaphoreReleaser implements Runnable {
    final BlockingAdChecker checker;

    SemaphoreReleaser(BlockingAdChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        if (checker.isAdReady()) {
            checker.finished = true;
        }

        checker.semaphore.release();
    }
}
