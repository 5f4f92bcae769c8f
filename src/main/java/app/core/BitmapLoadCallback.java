/*
 * Bridges bitmap download results to an ImageOverlay, posting success and error work onto the
 * overlay's handler.
 */
package app.core;

import android.graphics.Bitmap;

class BitmapLoadCallback implements BitmapLoader.BitmapCallback {

    final ImageOverlay overlay;

    BitmapLoadCallback(ImageOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        // A null bitmap triggers neither ready nor failure; a non-null one is stored before
        // posting so the dispatcher can read it.
        if (bitmap != null) {
            this.overlay.bitmap = bitmap;
            this.overlay.handler.post(new BitmapReadyDispatcher(this));
        }
    }

    @Override
    public void onError(Exception e) {
        SdkLog.warning(ImageOverlay.LOG_TAG, e.getMessage());
        this.overlay.handler.post(new ErrorDispatcher(this, e));
    }
}
