package app.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class CompatViewUtils {
	
	/**
	 * On API 16 and above the runnable runs on the next animation frame. Older versions
	 * approximate that with a fixed 16 ms delay.
	 */
	public static void postOnAnimationCompat(View v, Runnable r) {
		final int sdk = Build.VERSION.SDK_INT;
		
		if(sdk >= Build.VERSION_CODES.JELLY_BEAN) { // API 16
			postOnAnimationJB(v, r);
		} else { // 16ms == 1 frame at 60 fps
			v.postDelayed(r, 16L);
		}
	}
	
	/**
	 * Kept in its own method so the API 16 call is reached only behind the version check above.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void postOnAnimationJB(View v, Runnable r) {
		v.postOnAnimation(r);
	}
    /**
     * Returns index of the pointer that has changed in a motion event,
     * causing the event to be delivered.
     * 
     * See MotionEvent.ACTION_POINTER_INDEX_MASK and
     * MotionEvent.ACTION_POINTER_INDEX_SHIFT.
     * 
     * @param action the action value of a motion event
     * @return index of changed pointer in a motion event when ACTION_POINTER_UP
     *         or ACTION_POINTER_DOWN occurs.
     */
    public static int getPointerIndex(int action) {
        // Both branches mask and shift the action the same way. For example, 0x0106 masked with
        // 0xff00 and shifted by 8 gives pointer index 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return getPointerIndexHoneycomb( action);
        } else {
            return getPointerIndexLegacy( action);
        }

    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static int getPointerIndexLegacy(int action) {
        return ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static int getPointerIndexHoneycomb(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

}
