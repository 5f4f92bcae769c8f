/*
 * Main-thread half of the start hop: calls start on the task's tracker and reports any thrown
 * exception.
 */
package app.core;

class MainThreadStartPost implements Runnable {
    final MainThreadStartTask task;

    MainThreadStartPost(final MainThreadStartTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.tracker.start();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
