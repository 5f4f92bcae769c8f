/*
 * Reverses the row's press animation when a touch ends with ACTION_UP (1) or is cancelled with
 * ACTION_CANCEL (3). Returning false leaves the touch unconsumed, so the view's other handling
 * still runs.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

class ReleaseTouchListener
    implements android.view.View.OnTouchListener
{

    final CallLogViewHolder holder;

    ReleaseTouchListener(CallLogViewHolder calllogviewholder)
    {
        holder = calllogviewholder;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        switch (motionevent.getActionMasked())
        {
        case 1: // '\001'
        case 3: // '\003'
            holder.reverseAnimation();
            break;
        }
        return false;
    }
}
