/*
 * Adds pinch scaling on top of multi-pointer drag detection. Each event goes first to a
 * ScaleGestureDetector driven by a ScaleListener on this object, then to the drag and fling logic,
 * and isScaling reports whether a scale is in progress.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(Build.VERSION_CODES.FROYO)
public class ScaleGestureDetectorImpl extends MultiPointerGestureDetector {

    protected final ScaleGestureDetector scaleDetector;

    public ScaleGestureDetectorImpl(Context context) {
        super(context);
        
        ScaleListener mScaleListener = new ScaleListener(this);
        
        scaleDetector = new ScaleGestureDetector(context , mScaleListener); 
    }
    
    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        
        return super.onTouchEvent(event);
    }
}
