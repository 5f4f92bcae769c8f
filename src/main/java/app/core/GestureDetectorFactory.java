/*
 * Chooses a ScaleDragDetector by API level and attaches the given callback. Below 5 it uses the
 * single-pointer BaseGestureDetector, from 5 through 7 the multi-pointer detector, and from 8 on
 * the one that also feeds a ScaleGestureDetector.
 */
package app.core;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {
    
    public static ScaleDragDetector createGestureDetector(Context context, GestureCallback gestureListener) {
        ScaleDragDetector gestureDetector = null;
        
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.ECLAIR) { // API 5
            gestureDetector = new BaseGestureDetector(context);
        } else if ((Build.VERSION_CODES.ECLAIR <= sdk) && (sdk < Build.VERSION_CODES.FROYO)) {  // API 5 -7
            gestureDetector = new MultiPointerGestureDetector(context);
        } else if (sdk >= Build.VERSION_CODES.FROYO) { // API 8
            gestureDetector = new ScaleGestureDetectorImpl(context);
        }
        
        // The three branches cover every SDK value, so gestureDetector is never null here.
        gestureDetector.setGestureListener(gestureListener);
        
        return gestureDetector;
    }

}
