/*
 * Runs on the pool for a BackgroundTask, storing the running thread in the task before it calls
 * doInBackground.
 */
package app.core;

class TaskRunnable implements Runnable {


    final BackgroundTask owner;


    TaskRunnable(BackgroundTask task) {
        owner = task;
    }


    @Override
    public final void run() {
        owner.thread = Thread.currentThread();
        owner.doInBackground();
    }
}
