package app.core;

import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.galvidex.textfree.call.util.FastScroller;

/**
 * Places the scrollbar to match the list's scroll position once, before the list is first drawn.
 */
public class FastScrollerPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private final FastScroller scroller;
    private final RecyclerView recyclerView;

    public FastScrollerPreDrawListener(FastScroller scroller, RecyclerView recyclerView) {
        this.scroller = scroller;
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onPreDraw() {
        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
        // Skipped without a bubble or while the handle is being dragged.
        if (FastScroller.getBubbleContainer(scroller) == null || FastScroller.getScrollbar(scroller).isSelected()) {
            return true;
        }
        float offset = recyclerView.computeVerticalScrollOffset();
        float range = recyclerView.computeVerticalScrollRange();
        float position = offset / (range - FastScroller.getViewHeight(scroller));
        FastScroller.setScrollbarPosition(scroller, FastScroller.getViewHeight(scroller) * position);
        return true;
    }
}
