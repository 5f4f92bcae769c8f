/*
 * Runs on the overlay's handler after a bitmap loads. It notifies the listener, then adds the
 * image layout when the touch target is an ad content view.
 */
package app.core;

import tv.melsadex.sdk.adContent.views.AdContentView;

class BitmapReadyDispatcher implements Runnable {

    final BitmapLoadCallback overlay;

    BitmapReadyDispatcher(BitmapLoadCallback overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        if (this.overlay.overlay.listener != null) {
            this.overlay.overlay.listener.onReady();
        }

        // Before attachTo sets a target this is skipped, and attachTo adds the layout itself once
        // the bitmap exists.
        if (this.overlay.overlay.touchTarget != null
                && this.overlay.overlay.touchTarget instanceof AdContentView) {
            this.overlay.overlay.addDisplayLayout(
                    (AdContentView)this.overlay.overlay.touchTarget,
                    this.overlay.overlay.bitmap);
        }
    }
}
