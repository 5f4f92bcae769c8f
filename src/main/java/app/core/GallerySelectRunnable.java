package app.core;

/**
 * An asynchronous Runnable specifically designed to notify our owner of selected
 * media
 */
class GallerySelectRunnable implements Runnable {

    /**
     * Our owner
     */
    final GalleryPreviewFragment owner;

    /**
     * The URI we will send to owner
     */
    final String query;

    /**
     * Const
     *
     * @param owner          Our owner
     * @param query The query we will send to owner
     */
    GallerySelectRunnable(final GalleryPreviewFragment owner, final String query) {
        this.owner = owner;
        this.query = query;
    }

    @Override
    public void run() {
        // This runs 200 ms after the click. owner.callback is the parent fragment assigned in
        // onAttach.
        owner.callback.onMediaSelected(query);
    }
}
