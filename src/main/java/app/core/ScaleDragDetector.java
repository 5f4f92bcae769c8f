/*
 * Contract for detectors that consume touch events, report drag and scale state, and call a
 * GestureCallback.
 */
package app.core;

import android.view.MotionEvent;

public interface ScaleDragDetector {
    public void setGestureListener(GestureCallback listener);
    
    public boolean onTouchEvent(final MotionEvent event);
    
    public boolean isDragging();
    
    public boolean isScaling();
}
