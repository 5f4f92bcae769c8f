package app.core;

import com.galvidex.textfree.call.swipe.SwipeLayout;

/**
 * A {@link SwipeLayout.SwipeListener} that does nothing on each event; subclasses pick the events
 * they need.
 */
public class SwipeListenerAdapter implements SwipeLayout.SwipeListener {

    @Override
    public void onLayoutStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onLayoutOpened(SwipeLayout layout) {
    }

    @Override
    public void onLayoutClosed(SwipeLayout layout) {
    }

    @Override
    public void onLayoutDragged(SwipeLayout layout) {
    }
}
