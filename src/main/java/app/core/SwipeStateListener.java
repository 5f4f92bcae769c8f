/*
 * Listens to a holder's swipe layout and clears the layout's pressed state on each start-open,
 * open, drag and close event, after the adapter's own handling. Only a close also calls resetSwipe
 * on the holder, which notifies its SwipeListener.
 */
package app.core;

import com.galvidex.textfree.call.swipe.SwipeLayout;

class SwipeStateListener extends SwipeListenerAdapter {
    final SwipeViewHolder holder;

    SwipeStateListener(final SwipeViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLayoutClosed(SwipeLayout layout) {
        super.onLayoutClosed(layout);
        layout.setPressed(false);
        holder.resetSwipe();
    }

    @Override
    public void onLayoutOpened(SwipeLayout layout) {
        super.onLayoutOpened(layout);
        layout.setPressed(false);
    }

    @Override
    public void onLayoutDragged(SwipeLayout layout) {
        super.onLayoutDragged(layout);
        layout.setPressed(false);
    }

    @Override
    public void onLayoutStartOpen(SwipeLayout layout) {
        super.onLayoutStartOpen(layout);
        layout.setPressed(false);
    }
}
