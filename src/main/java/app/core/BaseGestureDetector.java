/*
 * Turns one stream of touch events into drag and fling callbacks on the GestureCallback from
 * setGestureListener, which must be set before any move passes the slop. ACTION_DOWN records the
 * start point and opens a VelocityTracker. Each move past touch slop reports dx and dy and
 * advances the last point. ACTION_UP turns the tracked velocity into a fling when it reaches the
 * minimum fling velocity. getX and getY are the hooks subclasses override to choose a pointer.
 */
package app.core;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Single-pointer gesture detector for drag and fling.
 */
public class BaseGestureDetector implements ScaleDragDetector {

    protected GestureCallback gestureListener;

    private VelocityTracker velocityTracker;

    private boolean isDragging;

    float lastTouchX;
    float lastTouchY;
    final float touchSlop;
    final float minimumFlingVelocity;
    
    @Override
    public void setGestureListener(GestureCallback listener) {
        gestureListener = listener;
    }

    public BaseGestureDetector(Context context) {
        // Both thresholds come from ViewConfiguration, so they are already scaled to the screen
        // density in pixels.
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();

    }

    float getX(MotionEvent e) {
        return e.getX();
    }

    float getY(MotionEvent e) {
        return e.getY();
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean isDragging() {
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            /* Initiate velocity tracking */
            velocityTracker = VelocityTracker.obtain();
            if(null != velocityTracker)
                velocityTracker.addMovement(event);
            else
                LogFactory.getLogger().warn("CupcakeGestureDetector","Velocity tracker is null");

            lastTouchX = getX(event);
            lastTouchY = getY(event);
            isDragging = false;
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            final float x = getX(event);
            final float y = getY(event);

            final float dx = x - lastTouchX;
            final float dy = y - lastTouchY;

            // Slop is checked only until dragging starts. For touchSlop 8, a move of dx 6 and dy 8
            // gives distance 10, which starts the drag, and that same move's delta is reported.
            if (!isDragging) {
                // Use Pythagoras to see if drag length is larger than
                // touch slop
                isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
            }

            if (isDragging) {
                gestureListener.onDrag(dx, dy);
                // The last point advances only while dragging, so before slop is crossed dx and dy
                // are measured from the down point and small moves add up.
                lastTouchX = x;
                lastTouchY = y;

                /* Velocity tracker is the optional*/
                if(null != velocityTracker) 
                    velocityTracker.addMovement(event);
            }
            break;
        }

        case MotionEvent.ACTION_UP: {
            if (isDragging && null != velocityTracker) {
                /* Scale slip to the last point when up event */
                lastTouchX = getX(event);
                lastTouchY = getY(event);

                velocityTracker.addMovement(event);

                // Units of 1000 give velocities in pixels per second, the same unit as the minimum
                // fling velocity.
                velocityTracker.computeCurrentVelocity(1000);

                final float vX = velocityTracker.getXVelocity();
                final float vY = velocityTracker.getYVelocity();

                // detect a fast slip and notify a fling
                if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumFlingVelocity) {
                    // Velocities are passed negated, so the callback gets the opposite sign of the
                    // finger's motion.
                    gestureListener.onFling(
                            lastTouchX, lastTouchY,
                            -vX, -vY);
                }
            }

            /* Release velocity tracking */
            if(null != velocityTracker) {
                velocityTracker.recycle();
                velocityTracker = null;
            }

            break;
        }

        case MotionEvent.ACTION_CANCEL:
            if(null != velocityTracker) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;
        }

        // Every action reports true, including those the switch ignores.
        return true;
    }

}
