/*
 * Runnable that makes the media viewer's media loader refresh. The image load callback hands it to
 * runSafely.
 */
package app.core;

class ImageCallbackRunnable implements Runnable {
    final MediaViewerImageLoadCallback parent;

    ImageCallbackRunnable(MediaViewerImageLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.target.mediaLoader.refreshMedia();
    }
}
