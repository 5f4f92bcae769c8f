package app.core;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A specific {@link RecyclerItemTouchListener} implementation designed herein to handle inbox
 * item clicks
 */
class GalleryItemTouchListener extends RecyclerItemTouchListener {

    /**
     * The fragment we use herein to host our view
     */
    final InboxFragment owner;

    /**
     * Const
     *
     * @param owner      Our owner
     * @param recyclerView The view holding our recycler
     */
    GalleryItemTouchListener(final InboxFragment owner, final RecyclerView recyclerView) {
        super(recyclerView);
        this.owner = owner;
    }

    /**
     * A click counts only when the touch lands inside owner.contentView within the row. The return
     * value says whether it was handled.
     */
    @Override
    protected boolean onItemClick(RecyclerView recyclerView, View view, int position, long id) {
        final boolean inside = AppConfig.ViewHelpers.isTouchInside(view, owner.contentView);
        if (inside) {
            owner.onItemClicked(view, position);
        }
        return inside;
    }

    @Override
    protected boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {
        // Long clicks are consumed and do nothing.
        return true;
    }
}
