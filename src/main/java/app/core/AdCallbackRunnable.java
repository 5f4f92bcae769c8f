/*
 * Runnable that, when run, passes the holder's current adInstance to its adListener's onAd.
 */
package app.core;

class AdCallbackRunnable implements Runnable {

    final AdServerClient holder;

    AdCallbackRunnable(AdServerClient holder) {
        this.holder = holder;
    }

    public void run() {
        this.holder.adListener.onAd(this.holder.adInstance);
    }
}
