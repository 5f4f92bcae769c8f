/*
 * Adapts a ViewEventListener to ClickTouchListener: clicks are reported with the stored view,
 * while touch events are passed on with null in place of a view.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

class ViewClickAdapter implements ClickTouchListener {
    final ViewEventListener listener;
    final View view;
    
    ViewClickAdapter(final ViewEventListener listener, final View view) {
        this.listener = listener;
        this.view = view;
    }
    
    @Override
    public void onClick() {
        listener.onClick(view);
    }
    
    @Override
    public void onTouch(final MotionEvent motionEvent) {
        listener.onTouch(null, motionEvent);
    }
}
