/*
 * When the reopening animation ends, shows the progress bar, restores the call button to full
 * opacity and scale, hides the options container by zero alpha, and starts the holder's progress
 * animator.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ReopenAnimatorListener extends AnimatorListenerAdapter
{

    final CallLogViewHolder holder;

    ReopenAnimatorListener(CallLogViewHolder calllogviewholder)
    {
        holder = calllogviewholder;
    }

    public void onAnimationEnd(Animator animator)
    {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.callButton.setAlpha(1.0F);
        holder.callButton.setScaleX(1.0F);
        holder.callButton.setScaleY(1.0F);
        holder.optionsContainerView.setAlpha(0.0F);
        holder.progressAnimator.start();
    }
}
