/*
 * When an animation on a call log row ends, fires the row's action listener with the row view,
 * then posts a DelayedCollapseRunnable on the application handler so the row's options refresh 400
 * ms later.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.galvidex.textfree.call.app.TFApplication;

class DelayedCollapseListener extends AnimatorListenerAdapter
{

    final CallLogViewHolder holder;

    DelayedCollapseListener(CallLogViewHolder calllogviewholder)
    {
        holder = calllogviewholder;
    }

    public void onAnimationEnd(Animator animator)
    {
        holder.actionListener.onActionClick(holder.itemView);
        TFApplication.getTFApplication().getHandler().postDelayed(new DelayedCollapseRunnable(this), 400L);
    }
}
