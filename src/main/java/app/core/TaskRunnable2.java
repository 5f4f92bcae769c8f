package app.core;

/**
 * Lets a request's execute() be posted wherever a Runnable is expected.
 */
class TaskRunnable2 implements Runnable {
    final NativeAdNotifier.AdRequest task;

    TaskRunnable2(NativeAdNotifier.AdRequest task) {
        this.task = task;
    }

    public void run() {
        this.task.execute();
    }
}
