package app.core;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * A specific content observer we use herein to observe image changes to user gallery
 */
class GalleryContentObserver extends ContentObserver {

    /**
     * Our owner
     */
    final GalleryPreviewFragment owner;

    /**
     * Const
     *
     * @param owner   Our owner
     * @param handler The handler to use here
     */
    GalleryContentObserver(final GalleryPreviewFragment owner, final Handler handler) {
        // The handler decides which thread onChange runs on.
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Every change, including self changes, restarts the loader. loadImages ignores it while
        // the fragment is detached.
        owner.loadImages(true);
    }
}
