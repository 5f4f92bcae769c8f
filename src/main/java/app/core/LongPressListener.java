/*
 * Forwards a long press from a GestureDetector to the owner's long-click listener, passing the
 * owner's view, and does nothing when no listener is set.
 */
package app.core;

import android.view.GestureDetector;
import android.view.MotionEvent;

class LongPressListener extends GestureDetector.SimpleOnGestureListener {
	
	final MediaImageLoader owner;
	
	LongPressListener(MediaImageLoader owner) {
		this.owner = owner;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		if(null != owner.longClickListener)
			owner.longClickListener.onLongClick(owner.getView());
	}
}
