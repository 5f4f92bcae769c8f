/*
 * Extends drag and fling detection to multi-touch by tracking one active pointer id and reading
 * coordinates only from it. Each event first updates the active pointer, then finds its index in
 * that event, and only then passes the event to BaseGestureDetector, whose getX and getY calls
 * land on these overrides.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MultiPointerGestureDetector extends BaseGestureDetector {
    /**
     * -1 means no active pointer; up and cancel set it.
     */
    private int mActivePointerId = -1;
    private int mActivePointerIndex = 0;
    
    public MultiPointerGestureDetector(Context context) {
        super(context);
    }
    
    @Override
    float getX(MotionEvent e) {
        try {
            // If the stored index does not fit this event, such as -1 from findPointerIndex, the
            // caught exception falls back to the first pointer.
            return e.getX(mActivePointerIndex);
        } catch (Exception e1) {
            return e.getX();
        }
    }

    @Override
    float getY(MotionEvent e) {
        try {
            return e.getY(mActivePointerIndex);
        } catch (Exception e1) {
            return e.getY();
        }
    }
    
    /**
     * Active pointer is the one currently moving our object.
     */
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mActivePointerId = event.getPointerId(0);
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mActivePointerId = -1;
            break;

        case MotionEvent.ACTION_POINTER_UP:
            final int pointerIndex = CompatViewUtils.getPointerIndex(event.getAction());
            final int pointerId = event.getPointerId(pointerIndex);
            if (pointerId == mActivePointerId) {
                // This was our active pointer going up. Choose a new
                // active pointer and adjust accordingly.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                mActivePointerId = event.getPointerId(newPointerIndex);
                lastTouchX = event.getX(newPointerIndex);
                lastTouchY = event.getY(newPointerIndex);
            }
            break;
        }
        
        // With no active pointer, pointer id 0 is looked up instead.
        mActivePointerIndex = event.findPointerIndex(mActivePointerId != -1 ? mActivePointerId : 0);
        return super.onTouchEvent(event);
    }
    
}
