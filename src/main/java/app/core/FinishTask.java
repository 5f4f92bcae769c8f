/*
 * Runnable that, when run, finishes the activity held by the launcher's host.
 */
package app.core;

class FinishTask implements Runnable {
    final NextIntentLauncher callback;

    FinishTask(NextIntentLauncher callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.host.activity.finish();
    }
}
