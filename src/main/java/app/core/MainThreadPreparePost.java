/*
 * Main-thread half of the prepare hop: calls prepare on the task's tracker and reports any thrown
 * exception.
 */
package app.core;

class MainThreadPreparePost implements Runnable {
    final MainThreadPrepareTask task;

    MainThreadPreparePost(final MainThreadPrepareTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.tracker.prepare();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
