/*
 * Delivers a bitmap load error to the overlay's listener on the overlay's handler thread, when a
 * listener is set.
 */
package app.core;

class ErrorDispatcher implements Runnable {

    final BitmapLoadCallback overlay;
    final Exception error;

    ErrorDispatcher(BitmapLoadCallback overlay, Exception error) {
        this.overlay = overlay;
        this.error   = error;
    }

    @Override
    public void run() {
        if (this.overlay.overlay.listener != null) {
            this.overlay.overlay.listener.onFailure(this.error);
        }
    }
}
