/*
 * Callback contract for a click with no arguments and for raw touch events.
 */
package app.core;

import android.view.MotionEvent;

public interface ClickTouchListener {
	public void onClick();

	public void onTouch(MotionEvent motionevent);	
}
