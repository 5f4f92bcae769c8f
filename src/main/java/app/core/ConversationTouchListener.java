/*
 * Watches touches on a conversation list without taking them over. On every ACTION_DOWN it calls
 * two static hooks on the owning fragment. It then returns false, so the RecyclerView and its
 * children still get the whole gesture. Its other callbacks do nothing.
 */
package app.core;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

class ConversationTouchListener implements RecyclerView.OnItemTouchListener {
    final BaseAdvertisementConversationFragment fragment;

    ConversationTouchListener(BaseAdvertisementConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean z) {
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Each new gesture runs handleTouchDown and then
        // clearTouchState, in that order.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            BaseAdvertisementConversationFragment.handleTouchDown(this.fragment);
            BaseAdvertisementConversationFragment.clearTouchState(this.fragment);
        }
        // Returning false means no gesture is ever intercepted, so scrolling and child clicks keep
        // working.
        return false;
    }
}
