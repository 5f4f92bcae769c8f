package app.core;

/**
 * Refreshes the media loader of the viewer that owns the callback.
 */
class ImageCallbackRunnable implements Runnable {
    final ImageLoadCallback2 parent;

    ImageCallbackRunnable(ImageLoadCallback2 parent1) {
        parent = parent1;
    }

    @Override
    public void run() {
        parent.target.mediaLoader.refreshMedia();
    }
}
