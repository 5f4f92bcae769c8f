package com.galvidex.textfree.call.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A row that can be dragged sideways to reveal the views beneath it. The last child is the
 * surface the user drags; the child named in {@link #addDragEdge} lies beneath it and is uncovered
 * as the surface moves off the drag edge.
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        /** The bottom view sits on the left; the surface is dragged to the right. */
        Left
    }

    public enum ShowMode {
        /** The bottom view stays in place while the surface slides off it. */
        LayDown
    }

    public enum Status {
        Open, Close, Middle
    }

    /**
     * Told when the surface starts to open, is fully open, fully closed, and on every move.
     */
    public interface SwipeListener {
        void onLayoutStartOpen(SwipeLayout layout);

        void onLayoutOpened(SwipeLayout layout);

        void onLayoutClosed(SwipeLayout layout);

        void onLayoutDragged(SwipeLayout layout);
    }

    /**
     * Told how much of a bottom view is uncovered: progress from 0 to 1 and the surface's offset
     * in pixels.
     */
    public interface RevealListener {
        void onSwipeProgress(View child, DragEdge edge, float progress, int position);
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final Map<int[], RevealListener> revealListeners = new LinkedHashMap<>();

    private DragEdge dragEdge;
    private int bottomViewId;
    private ShowMode showMode = ShowMode.LayDown;
    private boolean swipeEnabled = true;

    /** The surface's offset from its resting place, kept across layouts. */
    private int surfaceOffset;
    private Status lastStatus = Status.Close;
    /** True once the current gesture became a drag, so it no longer counts as a press or click. */
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void addDragEdge(DragEdge edge, int childId) {
        dragEdge = edge;
        bottomViewId = childId;
        requestLayout();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void addRevealListener(int[] childIds, RevealListener listener) {
        revealListeners.put(childIds, listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return bottomViewId == 0 ? null : findViewById(bottomViewId);
    }

    /** How far the surface moves when fully open: the width of the bottom view. */
    private int getDragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    public Status getOpenStatus() {
        if (surfaceOffset == 0) {
            return Status.Close;
        }
        return surfaceOffset == getDragDistance() ? Status.Open : Status.Middle;
    }

    public void close(boolean smooth) {
        moveSurface(0, smooth);
    }

    private void open(boolean smooth) {
        moveSurface(getDragDistance(), smooth);
    }

    private void moveSurface(int offset, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (smooth) {
            if (dragHelper.smoothSlideViewTo(surface, getPaddingLeft() + offset, surface.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            dragHelper.abort();
            surface.offsetLeftAndRight(getPaddingLeft() + offset - surface.getLeft());
            onSurfaceMoved(surface);
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new layout puts the surface back at rest; keep it where the user left it.
        View surface = getSurfaceView();
        if (surface != null && surfaceOffset != 0) {
            surface.offsetLeftAndRight(Math.min(surfaceOffset, getDragDistance()));
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startGesture(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startGesture(ev);
        }
        dragHelper.processTouchEvent(ev);
        if (!dragging) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            if (action == MotionEvent.ACTION_MOVE && dx > dragHelper.getTouchSlop() && dx > dy) {
                // The gesture became a sideways drag: cancel the press so it does not end in a
                // click, and keep the list from taking the gesture over.
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            } else {
                super.onTouchEvent(ev);
            }
        }
        return true;
    }

    private void startGesture(MotionEvent down) {
        dragging = false;
        downX = down.getX();
        downY = down.getY();
    }

    private boolean canSwipe() {
        return swipeEnabled && dragEdge != null && getBottomView() != null && getSurfaceView() != null;
    }

    /**
     * Records the surface's new place and tells the listeners what changed.
     */
    private void onSurfaceMoved(View surface) {
        surfaceOffset = surface.getLeft() - getPaddingLeft();
        Status status = getOpenStatus();

        if (lastStatus == Status.Close && status != Status.Close) {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                listener.onLayoutStartOpen(this);
            }
        }
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            listener.onLayoutDragged(this);
        }
        for (Map.Entry<int[], RevealListener> entry : revealListeners.entrySet()) {
            for (int id : entry.getKey()) {
                View child = findViewById(id);
                if (child == null || child.getWidth() == 0) {
                    continue;
                }
                int uncovered = Math.max(0, Math.min(surface.getLeft() - child.getLeft(), child.getWidth()));
                entry.getValue().onSwipeProgress(child, dragEdge, uncovered / (float) child.getWidth(), surfaceOffset);
            }
        }
        if (status != lastStatus) {
            if (status == Status.Open) {
                for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                    listener.onLayoutOpened(this);
                }
            } else if (status == Status.Close) {
                for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                    listener.onLayoutClosed(this);
                }
            }
        }
        lastStatus = status;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView() && canSwipe();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getDragDistance();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int min = getPaddingLeft();
            return Math.max(min, Math.min(left, min + getDragDistance()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onSurfaceMoved(changedView);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float minVelocity = dragHelper.getMinVelocity();
            if (xvel > minVelocity) {
                open(true);
            } else if (xvel < -minVelocity) {
                close(true);
            } else if (surfaceOffset > getDragDistance() / 2) {
                open(true);
            } else {
                close(true);
            }
        }
    }
}
