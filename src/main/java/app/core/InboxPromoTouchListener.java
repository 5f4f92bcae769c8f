/*
 * Touch listener for an InboxPromoViewHolder that returns false for every event, so this listener
 * never consumes a touch.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

class InboxPromoTouchListener implements View.OnTouchListener {
    final InboxPromoViewHolder owner;

    InboxPromoTouchListener(final InboxPromoViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        return false;
    }
}
