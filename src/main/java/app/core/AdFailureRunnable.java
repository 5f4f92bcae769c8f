package app.core;

import tv.melsadex.utils.MelsadexError;

/**
 * Reports on the main thread that the ad server could not be reached.
 */
class AdFailureRunnable implements Runnable {
    final AdServerClient holder;
    final Exception exception;

    AdFailureRunnable(AdServerClient holder, Exception exception) {
        this.holder = holder;
        this.exception = exception;
    }

    public void run() {
        MelsadexError error = MelsadexError.ConnectionError;
        error.setAdditionalError(exception != null ? exception.getMessage() : null);
        holder.adListener.onError(error);
        if (holder.timeoutTimer != null)
            holder.timeoutTimer.cancel();
    }
}
