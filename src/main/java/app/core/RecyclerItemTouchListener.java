/*
 * Feeds each intercepted touch over a row into a gesture detector. A single tap calls onItemClick,
 * whose return value decides whether the RecyclerView intercepts the touch; a long press calls
 * onItemLongClick from the detector's callback, where its return value is ignored. Position and id
 * come from the RecyclerView for the row under the touch.
 */
package app.core;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on the rows of a RecyclerView into item clicks. A click the
 * subclass handles is consumed, so the row's own click listener does not see it.
 */
public abstract class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetector gestureDetector;

    public RecyclerItemTouchListener(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the tap-up as handled, which is the
                // event that lets onInterceptTouchEvent call onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The row under the press point is looked up again here; a press over a gap
                // between rows finds no child and does nothing.
                View child = RecyclerItemTouchListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    onItemLongClick(RecyclerItemTouchListener.this.recyclerView, child,
                            RecyclerItemTouchListener.this.recyclerView.getChildAdapterPosition(child),
                            RecyclerItemTouchListener.this.recyclerView.getChildItemId(child));
                }
            }
        });
    }

    protected abstract boolean onItemClick(RecyclerView recyclerView, View view, int position, long id);

    protected abstract boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Down and move events return false from the detector and fall through, leaving the touch
        // to the list and its rows.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            return onItemClick(rv, child, rv.getChildAdapterPosition(child), rv.getChildItemId(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
