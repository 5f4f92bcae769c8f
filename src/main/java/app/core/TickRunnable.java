/*
 * Repeating tick: adds one interval to the ticker's elapsed time, calls onTick, and reposts itself
 * while the ticker's handler is non-null.
 */
package app.core;

class TickRunnable implements Runnable {

    final ProgressTicker ticker;

    TickRunnable(ProgressTicker ticker) {
        this.ticker = ticker;
    }

    @Override
    public void run() {
        ticker.elapsed += ticker.interval;
        ticker.onTick();

        if (ticker.handler != null) {
            ticker.handler.postDelayed(this, ticker.interval);
        }
    }
}
