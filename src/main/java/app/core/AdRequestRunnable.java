/*
 * Adapts a NativeAdNotifier.AdRequest to Runnable, so its execute call can run wherever a Runnable
 * is accepted.
 */
package app.core;

class AdRequestRunnable implements Runnable {
    final NativeAdNotifier.AdRequest task;

    AdRequestRunnable(NativeAdNotifier.AdRequest task) {
        this.task = task;
    }

    public void run() {
        this.task.execute();
    }
}
