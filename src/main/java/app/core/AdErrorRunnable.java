/*
 * Runnable that passes the error fixed at construction to the holder's adListener.onError, reading
 * the listener only when it runs.
 */
package app.core;

import tv.melsadex.utils.MelsadexError;

class AdErrorRunnable implements Runnable {

    final AdServerClient holder;
    final MelsadexError error;

    AdErrorRunnable(AdServerClient holder, MelsadexError error) {
        this.holder = holder;
        this.error = error;
    }

    public void run() {
        this.holder.adListener.onError(this.error);
    }
}
