package app.core;

/**
 * Refreshes the media loader of the viewer that owns the callback.
 */
class ImageCallbackRunnable implements Runnable {
    final MediaViewerImageLoadCallback parent;

    ImageCallbackRunnable(MediaViewerImageLoadCallback parent1) {
        parent = parent1;
    }

    @Override
    public void run() {
        parent.target.mediaLoader.refreshMedia();
    }
}
