package app.core;

/**
 * Cancels the pending ad server call, off the main thread.
 */
class CallCancelRunnable implements Runnable {
    final AdServerClient holder;

    CallCancelRunnable(AdServerClient holder) {
        this.holder = holder;
    }

    public void run() {
        this.holder.httpCall.cancel();
    }
}
