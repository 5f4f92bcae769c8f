/*
 * Repeat step of RepeatClickListener. While a view is still pressed, it reschedules itself
 * repeatInterval ms ahead, tagged with that view, then fires one click. It stops once lastView is
 * null.
 */
package app.core;

import android.os.SystemClock;

class RepeatClickRunnable implements Runnable {
    final EmojiKeyboardFragment.RepeatClickListener owner;

    RepeatClickRunnable(EmojiKeyboardFragment.RepeatClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.lastView == null) {
            return;
        }
        // Clearing the view's pending messages first keeps only one repeat queued.
        owner.handler.removeCallbacksAndMessages(owner.lastView);
        owner.handler.postAtTime(this, owner.lastView, SystemClock.uptimeMillis() + owner.repeatInterval);
        owner.clickListener.onClick(owner.lastView);
    }
}
