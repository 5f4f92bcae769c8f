/*
 * Image-load listener for the media viewer. When a load finishes, whatever its result, it passes
 * an ImageCallbackRunnable to the viewer's runSafely, which leads to a media loader refresh. The
 * start of a load is ignored.
 */
package app.core;

import android.graphics.Bitmap;

import com.galvidex.textfree.call.volley.PingerNetworkImageView;

class MediaViewerImageLoadCallback implements PingerNetworkImageView.OnImageLoadListener {
    final MediaViewerFragment target;

    MediaViewerImageLoadCallback(MediaViewerFragment target) {
        this.target = target;
    }

    @Override
    public void onImageLoaded(boolean result, Bitmap bitmap) {
        target.runSafely(new ImageCallbackRunnable(this));
    }

    @Override
    public void onLoadStarted() {
    }
}
